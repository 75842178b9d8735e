/*
 * Holds the access log settings bound from sprout.access-log keys. It also holds, in a nested
 * class, the error log settings bound from sprout.error-log. Both sets default to disabled, with a
 * null insert query, until properties set them.
 */
package brariza.sprout.spring.boot.autoconfigure.log;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Access Log DB Writer 설정값 (sprout.access-log)
 */
@ConfigurationProperties(prefix = "sprout.access-log")
public class AccessLogProperties {
	/**
	 * False unless sprout.access-log.enabled is set.
	 */
	private boolean enabled;
	private String insertQuery;
	private boolean writeErrorLog;

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getInsertQuery() {
		return insertQuery;
	}

	public void setInsertQuery(String insertQuery) {
		this.insertQuery = insertQuery;
	}

	public boolean isWriteErrorLog() {
		return writeErrorLog;
	}

	public void setWriteErrorLog(boolean writeErrorLog) {
		this.writeErrorLog = writeErrorLog;
	}

	/**
	 * Error Log DB Writer 설정값 (sprout.error-log)
	 */
	@ConfigurationProperties(prefix = "sprout.error-log")
	public static class ErrorLogProperties {
		/**
		 * The nested class has its own prefix, sprout.error-log, and is not a sub-key of
		 * sprout.access-log; its values are bound only where this class is itself bound as
		 * configuration properties.
		 */
		private boolean enabled;
		private String insertQuery;

		public boolean isEnabled() {
			return enabled;
		}

		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}

		public String getInsertQuery() {
			return insertQuery;
		}

		public void setInsertQuery(String insertQuery) {
			this.insertQuery = insertQuery;
		}
	}
}
