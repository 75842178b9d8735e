/*
 * Stand-in for the maker's foundry library, which no registry serves: only the members this
 * auto-configuration calls, doing the work it expects.
 */
package brariza.sprout.foundry.exception.hanlder.web;

import javax.servlet.http.HttpServletRequest;

import brariza.sprout.foundry.exception.hanlder.ExceptionTranslator;

import org.springframework.web.servlet.ModelAndView;

/**
 * The default view with "code" and "message"; with supportOldVersion the exception as "exception".
 */
public class ModelAndViewExceptionTranslator implements ExceptionTranslator {
	private String defaultViewName = "error";
	private boolean supportOldVersion;

	public void setDefaultViewName(String defaultViewName) {
		this.defaultViewName = defaultViewName;
	}

	public void setSupportOldVersion(boolean supportOldVersion) {
		this.supportOldVersion = supportOldVersion;
	}

	@Override
	public ModelAndView translate(HttpServletRequest request, Throwable exception, String code, String message) {
		ModelAndView modelAndView = new ModelAndView(defaultViewName);
		modelAndView.addObject("code", code);
		modelAndView.addObject("message", message);
		if (supportOldVersion) {
			modelAndView.addObject("exception", exception);
		}
		return modelAndView;
	}
}
