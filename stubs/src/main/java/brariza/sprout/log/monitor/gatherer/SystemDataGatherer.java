/*
 * Stand-in for the maker's log monitor library, which no registry serves: only the members this
 * auto-configuration calls, doing the work it expects.
 */
package brariza.sprout.log.monitor.gatherer;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryUsage;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Heap used and max, live threads, processors and the system load average.
 */
public class SystemDataGatherer implements IPeriodicalLogGatherer {
	@Override
	public Map<String, Object> gather() {
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		MemoryUsage heap = ManagementFactory.getMemoryMXBean().getHeapMemoryUsage();
		data.put("heapUsed", heap.getUsed());
		data.put("heapMax", heap.getMax());
		data.put("threadCount", ManagementFactory.getThreadMXBean().getThreadCount());
		data.put("processors", Runtime.getRuntime().availableProcessors());
		data.put("loadAverage", ManagementFactory.getOperatingSystemMXBean().getSystemLoadAverage());
		return data;
	}
}
