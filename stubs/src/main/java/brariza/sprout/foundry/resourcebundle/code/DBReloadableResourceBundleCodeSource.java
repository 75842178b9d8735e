/*
 * Stand-in for the maker's foundry library, which no registry serves: only the members this
 * auto-configuration calls, doing the work it expects.
 */
package brariza.sprout.foundry.resourcebundle.code;

import brariza.sprout.foundry.resourcebundle.message.DBReloadableResourceBundleMessageSource;

import org.springframework.core.Ordered;

/**
 * Codes from the CODE_SOURCE table.
 */
public class DBReloadableResourceBundleCodeSource extends DBReloadableResourceBundleMessageSource implements Ordered {
	private int order = Ordered.LOWEST_PRECEDENCE;

	public DBReloadableResourceBundleCodeSource() {
		setQueryCode("SELECT CODE, LOCALE, MESSAGE FROM CODE_SOURCE");
	}

	public void setOrder(int order) {
		this.order = order;
	}

	@Override
	public int getOrder() {
		return order;
	}
}
