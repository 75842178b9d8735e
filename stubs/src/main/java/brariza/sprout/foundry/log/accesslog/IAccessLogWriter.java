/*
 * Stand-in for the maker's foundry library, which no registry serves: only the members this
 * auto-configuration calls, doing the work it expects.
 */
package brariza.sprout.foundry.log.accesslog;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public interface IAccessLogWriter {
	void write(HttpServletRequest request, Map<String, Object> accessLog);
}
