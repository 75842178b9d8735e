/*
 * Stand-in for the maker's foundry library, which no registry serves: only the members this
 * auto-configuration calls, doing the work it expects.
 */
package brariza.sprout.foundry.log.accesslog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Times each request, extracts its access log once and hands it to every writer. An error thrown
 * by the chain is kept and rethrown; one that the exception resolver answered is taken from the
 * request attribute ERROR_ATTRIBUTE.
 */
public class AccessLogManager extends OncePerRequestFilter {
	public static final String ERROR_ATTRIBUTE = AccessLogManager.class.getName() + ".ERROR";

	private List<IAccessLogWriter> accessLogWriters = new ArrayList<IAccessLogWriter>();
	private IAccessLogDataExtractor accessLogDataExtractor;

	public void setAsscessLogWriters(List<IAccessLogWriter> accessLogWriters) {
		this.accessLogWriters = accessLogWriters;
	}

	public void setAccessLogDataExtractor(IAccessLogDataExtractor accessLogDataExtractor) {
		this.accessLogDataExtractor = accessLogDataExtractor;
	}

	@Override
	protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
			throws ServletException, IOException {
		long start = System.currentTimeMillis();
		Throwable error = null;
		try {
			chain.doFilter(request, response);
		} catch (IOException | ServletException | RuntimeException | Error e) {
			error = e;
			throw e;
		} finally {
			if (error == null) {
				error = (Throwable) request.getAttribute(ERROR_ATTRIBUTE);
			}
			Map<String, Object> accessLog = accessLogDataExtractor.extract(request, response,
					System.currentTimeMillis() - start, error);
			for (IAccessLogWriter writer : accessLogWriters) {
				writer.write(request, accessLog);
			}
		}
	}
}
