/*
 * Stand-in for the maker's foundry library, which no registry serves: only the members this
 * auto-configuration calls, doing the work it expects.
 */
package brariza.sprout.foundry.commons.impl;

import javax.servlet.http.HttpServletRequest;

import brariza.sprout.foundry.commons.IUserIdFinder;

/**
 * The container's remote user, null when the request has none.
 */
public class UserIdFinderForNoSpringSecurity implements IUserIdFinder {
	@Override
	public String getUserId(HttpServletRequest request) {
		return request.getRemoteUser();
	}
}
