/*
 * Stand-in for the maker's foundry library, which no registry serves: only the members this
 * auto-configuration calls, doing the work it expects.
 */
package brariza.sprout.foundry.webmvc.filter;

import java.io.IOException;
import java.util.UUID;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.MDC;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Gives each request a new GUID, as request attribute and MDC key "guid" while the chain runs.
 */
public class GuidGenerateServletFilter extends OncePerRequestFilter {
	public static final String GUID = "guid";

	@Override
	protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
			throws ServletException, IOException {
		String guid = UUID.randomUUID().toString();
		request.setAttribute(GUID, guid);
		MDC.put(GUID, guid);
		try {
			chain.doFilter(request, response);
		} finally {
			MDC.remove(GUID);
		}
	}
}
