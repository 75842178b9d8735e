/*
 * Stand-in for the maker's foundry library, which no registry serves: only the members this
 * auto-configuration calls, doing the work it expects.
 */
package brariza.sprout.foundry.resourcebundle.code;

import brariza.sprout.foundry.resourcebundle.message.ReloadableResourceBundleMessageSource;

import org.springframework.context.MessageSource;
import org.springframework.core.Ordered;

/**
 * File-based code source; a code missing from the files comes from the parent code source.
 */
public class ReloadableResourceBundleCodeSource extends ReloadableResourceBundleMessageSource implements Ordered {
	private int order = Ordered.LOWEST_PRECEDENCE;

	public void setParentCodeSource(MessageSource parentCodeSource) {
		setParentMessageSource(parentCodeSource);
	}

	public void setOrder(int order) {
		this.order = order;
	}

	@Override
	public int getOrder() {
		return order;
	}
}
