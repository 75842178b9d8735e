/*
 * Stand-in for the maker's log monitor library, which no registry serves: only the members this
 * auto-configuration calls, doing the work it expects.
 */
package brariza.sprout.log.monitor;

import java.util.Timer;
import java.util.TimerTask;

import brariza.sprout.log.monitor.writer.logstash.PeriodLogstashLogWriter;

import org.slf4j.LoggerFactory;

/**
 * A daemon timer that has the writer write at a fixed rate while useYN is set.
 */
public class PeriodLogTimer {
	private final Timer timer = new Timer("period-log-timer", true);
	private volatile boolean useYN;

	public PeriodLogTimer(long writeLogInterval, final PeriodLogstashLogWriter writer) {
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				if (!useYN) {
					return;
				}
				try {
					writer.write();
				} catch (Exception e) {
					LoggerFactory.getLogger(PeriodLogTimer.class).warn("status log not written", e);
				}
			}
		}, writeLogInterval, writeLogInterval);
	}

	public void setUseYN(boolean useYN) {
		this.useYN = useYN;
	}

	public void stopTimer() {
		timer.cancel();
	}
}
