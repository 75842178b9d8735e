/*
 * Stand-in for the maker's foundry library, which no registry serves: only the members this
 * auto-configuration calls, doing the work it expects.
 */
package brariza.sprout.foundry.exception.hanlder.impl;

import java.util.Properties;

import brariza.sprout.foundry.exception.hanlder.ExceptionCodeResolver;

import org.springframework.core.Ordered;

/**
 * The code listed for the exception's class, or for its nearest listed superclass.
 */
public class PropertyExceptionCodeResolver implements ExceptionCodeResolver, Ordered {
	private Properties properties = new Properties();

	public void setProperties(Properties properties) {
		this.properties = properties;
	}

	@Override
	public String resolveCode(Throwable exception) {
		for (Class<?> type = exception.getClass(); type != null; type = type.getSuperclass()) {
			String code = properties.getProperty(type.getName());
			if (code != null) {
				return code;
			}
		}
		return null;
	}

	@Override
	public int getOrder() {
		return 0;
	}
}
