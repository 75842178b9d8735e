/*
 * Holds the settings bound from the sprout.exception keys, such as
 * sprout.exception.print-stack-trace or default-view-name. Spring Boot fills each field through
 * its setter.
 */
package brariza.sprout.spring.boot.autoconfigure.exception;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.core.io.Resource;

/**
 * Exception 처리 설정값 (sprout.exception)
 */
@ConfigurationProperties(prefix = "sprout.exception")
public class SproutExceptionProperties {
	/**
	 * Properties file that maps exception class names to codes.
	 */
	private Resource location;
	/**
	 * Each boolean is false and defaultViewName is null until a property sets it.
	 */
	private boolean ignoreResourceNotFound;
	private boolean localOverride;
	private boolean printStackTrace;
	/**
	 * The exception tests set this to failure and expect error responses to forward to that view.
	 */
	private String defaultViewName;
	private boolean supportOldVersion;

	public Resource getLocation() {
		return location;
	}

	/**
	 * Spring converts a string such as classpath:exception/codes.properties into this Resource
	 * during binding.
	 */
	public void setLocation(Resource location) {
		this.location = location;
	}

	public boolean isIgnoreResourceNotFound() {
		return ignoreResourceNotFound;
	}

	public void setIgnoreResourceNotFound(boolean ignoreResourceNotFound) {
		this.ignoreResourceNotFound = ignoreResourceNotFound;
	}

	public boolean isLocalOverride() {
		return localOverride;
	}

	public void setLocalOverride(boolean localOverride) {
		this.localOverride = localOverride;
	}

	public boolean isPrintStackTrace() {
		return printStackTrace;
	}

	public void setPrintStackTrace(boolean printStackTrace) {
		this.printStackTrace = printStackTrace;
	}

	public String getDefaultViewName() {
		return defaultViewName;
	}

	public void setDefaultViewName(String defaultViewName) {
		this.defaultViewName = defaultViewName;
	}

	public boolean isSupportOldVersion() {
		return supportOldVersion;
	}

	public void setSupportOldVersion(boolean supportOldVersion) {
		this.supportOldVersion = supportOldVersion;
	}
}
