/*
 * Stand-in for the maker's foundry library, which no registry serves: only the members this
 * auto-configuration calls, doing the work it expects.
 */
package brariza.sprout.foundry.exception.hanlder.impl;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import brariza.sprout.foundry.exception.hanlder.ExceptionCodeResolver;
import brariza.sprout.foundry.exception.hanlder.ExceptionHandler;
import brariza.sprout.foundry.exception.hanlder.ExceptionTracer;
import brariza.sprout.foundry.exception.hanlder.ExceptionTranslator;

import org.springframework.context.MessageSource;
import org.springframework.core.OrderComparator;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.support.RequestContextUtils;

/**
 * The first code by resolver order, its message from the MessageSource in the request's locale
 * (the exception's own message as default), every tracer, then the first translation.
 */
public class DefaultExceptionHandler implements ExceptionHandler {
	private MessageSource messageSource;
	private List<ExceptionCodeResolver> exceptionCodeResolvers = new ArrayList<ExceptionCodeResolver>();
	private List<ExceptionTranslator> exceptionTranslators = new ArrayList<ExceptionTranslator>();
	private List<ExceptionTracer> exceptionTracers = new ArrayList<ExceptionTracer>();

	public void setMessageSource(MessageSource messageSource) {
		this.messageSource = messageSource;
	}

	public void setExceptionCodeResolvers(List<ExceptionCodeResolver> exceptionCodeResolvers) {
		this.exceptionCodeResolvers = new ArrayList<ExceptionCodeResolver>(exceptionCodeResolvers);
		OrderComparator.sort(this.exceptionCodeResolvers);
	}

	public void setExceptionTranslators(List<ExceptionTranslator> exceptionTranslators) {
		this.exceptionTranslators = exceptionTranslators;
	}

	public void setExceptionTracers(List<ExceptionTracer> exceptionTracers) {
		this.exceptionTracers = exceptionTracers;
	}

	@Override
	public ModelAndView handleException(HttpServletRequest request, HttpServletResponse response, Object handler,
			Exception exception) {
		String code = null;
		for (int i = 0; code == null && i < exceptionCodeResolvers.size(); i++) {
			code = exceptionCodeResolvers.get(i).resolveCode(exception);
		}
		String message = code == null ? exception.getMessage()
				: messageSource.getMessage(code, null, exception.getMessage(), RequestContextUtils.getLocale(request));
		for (ExceptionTracer tracer : exceptionTracers) {
			tracer.trace(exception, code, message);
		}
		for (ExceptionTranslator translator : exceptionTranslators) {
			ModelAndView modelAndView = translator.translate(request, exception, code, message);
			if (modelAndView != null) {
				return modelAndView;
			}
		}
		return null;
	}
}
