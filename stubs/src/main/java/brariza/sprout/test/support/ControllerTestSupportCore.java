/*
 * Stand-in for the maker's test support library, which no registry serves: only the members this
 * auto-configuration calls.
 */
package brariza.sprout.test.support;

import org.springframework.test.web.servlet.MockMvc;

/**
 * Base of the controller tests: the MockMvc a subclass builds, and the URL postfix its requests use.
 */
public abstract class ControllerTestSupportCore {
	protected MockMvc mockMvc;

	protected String urlPostfix;

	public void setUrlPostfix(String urlPostfix) {
		this.urlPostfix = urlPostfix;
	}
}
