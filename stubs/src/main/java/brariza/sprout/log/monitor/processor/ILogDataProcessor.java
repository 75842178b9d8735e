/*
 * Stand-in for the maker's log monitor library, which no registry serves: only the members this
 * auto-configuration calls, doing the work it expects.
 */
package brariza.sprout.log.monitor.processor;

import java.util.Map;

public interface ILogDataProcessor {
	Map<String, Object> process();
}
