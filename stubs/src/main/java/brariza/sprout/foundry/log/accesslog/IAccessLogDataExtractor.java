/*
 * Stand-in for the maker's foundry library, which no registry serves: only the members this
 * auto-configuration calls, doing the work it expects.
 */
package brariza.sprout.foundry.log.accesslog;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface IAccessLogDataExtractor {
	Map<String, Object> extract(HttpServletRequest request, HttpServletResponse response, long elapsedMillis, Throwable error);
}
