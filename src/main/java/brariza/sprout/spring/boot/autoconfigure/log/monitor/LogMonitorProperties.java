/*
 * Holds the log monitor settings bound from sprout.log.monitor keys, such as enabled, service-name
 * and write-log-interval. Strings stay null, booleans false and the interval 0 until a property
 * sets them.
 */
package brariza.sprout.spring.boot.autoconfigure.log.monitor;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Log Monitor 설정값 (sprout.log.monitor)
 */
@ConfigurationProperties(prefix = "sprout.log.monitor")
public class LogMonitorProperties {
	/**
	 * False unless sprout.log.monitor.enabled is set.
	 */
	private boolean enabled;
	private String serviceName;
	private String accessLoggerName;
	private boolean useInflowsInfo;
	/**
	 * Status log interval in milliseconds.
	 */
	private long writeLogInterval;
	private String periodLoggerName;

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getAccessLoggerName() {
		return accessLoggerName;
	}

	public void setAccessLoggerName(String accessLoggerName) {
		this.accessLoggerName = accessLoggerName;
	}

	public boolean isUseInflowsInfo() {
		return useInflowsInfo;
	}

	public void setUseInflowsInfo(boolean useInflowsInfo) {
		this.useInflowsInfo = useInflowsInfo;
	}

	/**
	 * Read back exactly as bound, with no unit conversion, so a value of 60000 stays 60000.
	 */
	public long getWriteLogInterval() {
		return writeLogInterval;
	}

	/**
	 * Bound from sprout.log.monitor.write-log-interval; a value beyond the long range fails
	 * binding.
	 */
	public void setWriteLogInterval(long writeLogInterval) {
		this.writeLogInterval = writeLogInterval;
	}

	public String getPeriodLoggerName() {
		return periodLoggerName;
	}

	public void setPeriodLoggerName(String periodLoggerName) {
		this.periodLoggerName = periodLoggerName;
	}
}
