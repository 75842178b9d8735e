package brariza.sprout.spring.boot.autoconfigure.jmx;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Values bind from keys under sprout.jmx, for example sprout.jmx.rmi-port to rmiPort.
 */
@ConfigurationProperties(prefix = "sprout.jmx")
public class SproutJmxProperties {
	/**
	 * Stays 0 when no port is configured.
	 */
	int rmiPort;
	String connectorName;
	String serviceUrl;
	boolean threaded;
	/**
	 * Off unless sprout.jmx.enabled is set to true.
	 */
	boolean enabled = false;
	/**
	 * @return the rmiPort
	 */
	public int getRmiPort() {
		return rmiPort;
	}

	/**
	 * @param rmiPort
	 *            the rmiPort to set
	 */
	public void setRmiPort(int rmiPort) {
		this.rmiPort = rmiPort;
	}

	/**
	 * @return the connectorName
	 */
	public String getConnectorName() {
		return connectorName;
	}

	/**
	 * @return the enabled
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * @param enabled
	 *            the enabled to set
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * @param connectorName
	 *            the connectorName to set
	 */
	public void setConnectorName(String connectorName) {
		this.connectorName = connectorName;
	}

	/**
	 * @return the serviceUrl
	 */
	public String getServiceUrl() {
		return serviceUrl;
	}

	/**
	 * @param serviceUrl
	 *            the serviceUrl to set
	 */
	public void setServiceUrl(String serviceUrl) {
		this.serviceUrl = serviceUrl;
	}

	/**
	 * @return the threaded
	 */
	public boolean getThreaded() {
		return threaded;
	}

	/**
	 * @param threaded
	 *            the threaded to set
	 */
	public void setThreaded(boolean threaded) {
		this.threaded = threaded;
	}

}
