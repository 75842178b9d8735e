/*
 * Stand-in for the maker's foundry library, which no registry serves: only the members this
 * auto-configuration calls, doing the work it expects.
 */
package brariza.sprout.foundry.exception.hanlder.web;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import brariza.sprout.foundry.exception.hanlder.ExceptionHandler;
import brariza.sprout.foundry.log.accesslog.AccessLogManager;

import org.springframework.core.Ordered;
import org.springframework.web.servlet.HandlerExceptionResolver;
import org.springframework.web.servlet.ModelAndView;

/**
 * Asked first among the HandlerExceptionResolvers; answers through the ExceptionHandler and keeps the
 * exception for the access log.
 */
public class ExceptionResolverComposite implements HandlerExceptionResolver, Ordered {
	private ExceptionHandler exceptionHandler;

	public void setExceptionHandler(ExceptionHandler exceptionHandler) {
		this.exceptionHandler = exceptionHandler;
	}

	@Override
	public ModelAndView resolveException(HttpServletRequest request, HttpServletResponse response, Object handler,
			Exception exception) {
		request.setAttribute(AccessLogManager.ERROR_ATTRIBUTE, exception);
		return exceptionHandler.handleException(request, response, handler, exception);
	}

	@Override
	public int getOrder() {
		return Ordered.HIGHEST_PRECEDENCE;
	}
}
