/*
 * Stand-in for the maker's log monitor library, which no registry serves: only the members this
 * auto-configuration calls, doing the work it expects.
 */
package brariza.sprout.log.monitor;

import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/**
 * Counts the live HTTP sessions.
 */
public class SproutHttpSessionCountListener implements HttpSessionListener {
	private final AtomicInteger sessionCount = new AtomicInteger();

	@Override
	public void sessionCreated(HttpSessionEvent event) {
		sessionCount.incrementAndGet();
	}

	@Override
	public void sessionDestroyed(HttpSessionEvent event) {
		sessionCount.decrementAndGet();
	}

	public int getSessionCount() {
		return sessionCount.get();
	}
}
