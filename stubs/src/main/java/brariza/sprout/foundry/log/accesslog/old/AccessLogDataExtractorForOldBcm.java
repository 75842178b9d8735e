/*
 * Stand-in for the maker's foundry library, which no registry serves: only the members this
 * auto-configuration calls, doing the work it expects.
 */
package brariza.sprout.foundry.log.accesslog.old;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import brariza.sprout.foundry.commons.IUserIdFinder;
import brariza.sprout.foundry.log.accesslog.IAccessLogDataExtractor;
import brariza.sprout.foundry.webmvc.filter.GuidGenerateServletFilter;

/**
 * Keys: guid, userId, method, uri, status, elapsed, clientIp, error (its message, or null).
 */
public class AccessLogDataExtractorForOldBcm implements IAccessLogDataExtractor {
	private IUserIdFinder userIdFinder;

	public void setUserIdFinder(IUserIdFinder userIdFinder) {
		this.userIdFinder = userIdFinder;
	}

	@Override
	public Map<String, Object> extract(HttpServletRequest request, HttpServletResponse response, long elapsedMillis,
			Throwable error) {
		Map<String, Object> accessLog = new LinkedHashMap<String, Object>();
		accessLog.put("guid", request.getAttribute(GuidGenerateServletFilter.GUID));
		accessLog.put("userId", userIdFinder.getUserId(request));
		accessLog.put("method", request.getMethod());
		accessLog.put("uri", request.getRequestURI());
		accessLog.put("status", response.getStatus());
		accessLog.put("elapsed", elapsedMillis);
		accessLog.put("clientIp", request.getRemoteAddr());
		accessLog.put("error", error == null ? null : String.valueOf(error.getMessage()));
		return accessLog;
	}
}
