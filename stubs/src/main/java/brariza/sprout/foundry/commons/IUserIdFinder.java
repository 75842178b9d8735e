/*
 * Stand-in for the maker's foundry library, which no registry serves: only the members this
 * auto-configuration calls, doing the work it expects.
 */
package brariza.sprout.foundry.commons;

import javax.servlet.http.HttpServletRequest;

public interface IUserIdFinder {
	String getUserId(HttpServletRequest request);
}
