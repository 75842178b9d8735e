/*
 * Stand-in for the maker's log monitor library, which no registry serves: only the members this
 * auto-configuration calls, doing the work it expects.
 */
package brariza.sprout.log.monitor.processor;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import brariza.sprout.log.monitor.gatherer.IPeriodicalLogGatherer;

/**
 * Every gatherer's values, the service group and a timestamp.
 */
public class SystemStatusLogDataProcessor implements ILogDataProcessor {
	private List<IPeriodicalLogGatherer> logGatherers;
	private String serviceGroupName;

	public void setLogGatherers(List<IPeriodicalLogGatherer> logGatherers) {
		this.logGatherers = logGatherers;
	}

	public void setServiceGroupName(String serviceGroupName) {
		this.serviceGroupName = serviceGroupName;
	}

	@Override
	public Map<String, Object> process() {
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("timestamp", System.currentTimeMillis());
		data.put("serviceGroupName", serviceGroupName);
		for (IPeriodicalLogGatherer gatherer : logGatherers) {
			data.putAll(gatherer.gather());
		}
		return data;
	}
}
