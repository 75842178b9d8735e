/*
 * Stand-in for the maker's foundry library, which no registry serves: only the members this
 * auto-configuration calls, doing the work it expects.
 */
package brariza.sprout.foundry.exception.hanlder.impl;

import brariza.sprout.foundry.exception.hanlder.ExceptionCodeResolver;

import org.springframework.core.Ordered;

/**
 * The exception's class name; asked last.
 */
public class DefaultExceptionCodeResolver implements ExceptionCodeResolver, Ordered {
	@Override
	public String resolveCode(Throwable exception) {
		return exception.getClass().getName();
	}

	@Override
	public int getOrder() {
		return Ordered.LOWEST_PRECEDENCE;
	}
}
