/*
 * Stand-in for the maker's foundry library, which no registry serves: only the members this
 * auto-configuration calls, doing the work it expects.
 */
package brariza.sprout.foundry.exception.hanlder.impl;

import brariza.sprout.foundry.exception.hanlder.ExceptionTracer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logs the code and message; the stack trace too when printStackTrace is set.
 */
public class DefaultExceptionLogTracer implements ExceptionTracer {
	private static final Logger logger = LoggerFactory.getLogger(DefaultExceptionLogTracer.class);

	private boolean printStackTrace;

	public void setPrintStackTrace(boolean printStackTrace) {
		this.printStackTrace = printStackTrace;
	}

	@Override
	public void trace(Throwable exception, String code, String message) {
		if (printStackTrace) {
			logger.error("code: {}, message: {}", code, message, exception);
		} else {
			logger.error("code: {}, message: {}", code, message);
		}
	}
}
