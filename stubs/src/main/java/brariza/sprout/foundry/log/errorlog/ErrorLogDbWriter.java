/*
 * Stand-in for the maker's foundry library, which no registry serves: only the members this
 * auto-configuration calls, doing the work it expects.
 */
package brariza.sprout.foundry.log.errorlog;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import brariza.sprout.foundry.log.accesslog.old.AccessLogDbWriterForOldBcm;

/**
 * Writes one ERROR_LOG row for each request that ended with an error.
 */
public class ErrorLogDbWriter extends AccessLogDbWriterForOldBcm {

	public ErrorLogDbWriter() {
		setInsertQuery("INSERT INTO ERROR_LOG (GUID, USER_ID, URI, ERROR) VALUES (:guid, :userId, :uri, :error)");
		setWriteErrorLog(true);
	}

	@Override
	public void write(HttpServletRequest request, Map<String, Object> accessLog) {
		if (accessLog.get("error") != null) {
			super.write(request, accessLog);
		}
	}
}
