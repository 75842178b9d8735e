/*
 * Stand-in for the maker's log monitor library, which no registry serves: only the members this
 * auto-configuration calls, doing the work it expects.
 */
package brariza.sprout.log.monitor.gatherer;

import java.util.Collections;
import java.util.Map;

import brariza.sprout.log.monitor.SproutHttpSessionCountListener;

/**
 * The live session count that the listener keeps.
 */
public class SessionCountGatherer implements IPeriodicalLogGatherer {
	private SproutHttpSessionCountListener listener;

	public void setListener(SproutHttpSessionCountListener listener) {
		this.listener = listener;
	}

	@Override
	public Map<String, Object> gather() {
		return Collections.<String, Object> singletonMap("sessionCount", listener.getSessionCount());
	}
}
