/*
 * Stand-in for the maker's foundry library, which no registry serves: only the members this
 * auto-configuration calls, doing the work it expects.
 */
package brariza.sprout.foundry.exception.hanlder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

public interface ExceptionHandler {
	ModelAndView handleException(HttpServletRequest request, HttpServletResponse response, Object handler, Exception exception);
}
