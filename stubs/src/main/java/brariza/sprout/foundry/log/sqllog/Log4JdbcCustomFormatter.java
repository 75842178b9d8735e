/*
 * Stand-in for the maker's foundry library, which no registry serves: only the members this
 * auto-configuration calls, doing the work it expects.
 */
package brariza.sprout.foundry.log.sqllog;

import net.sf.log4jdbc.Spy;

/**
 * Logs each statement on one line after the SQL prefix, wrapped at lineLength (0: no wrapping),
 * with the first calling class outside JDBC, Spring and log4jdbc when loggingCallMethod is set.
 */
public class Log4JdbcCustomFormatter extends net.sf.log4jdbc.tools.Log4JdbcCustomFormatter {
	private static final String[] SKIPPED_FRAMES = { "java.", "javax.", "sun.", "jdk.", "net.sf.log4jdbc.",
			"org.springframework.", "org.h2.", "org.apache.tomcat.jdbc.", "com.zaxxer.", "brariza.sprout.foundry.log.sqllog." };

	private boolean loggingCallMethod;
	private int lineLength;

	public void setLoggingCallMethod(boolean loggingCallMethod) {
		this.loggingCallMethod = loggingCallMethod;
	}

	public void setLineLength(int lineLength) {
		this.lineLength = lineLength;
	}

	@Override
	public String sqlOccured(Spy spy, String methodCall, String sql) {
		StringBuilder text = new StringBuilder();
		if (loggingCallMethod) {
			text.append("[").append(findCaller()).append("] ");
		}
		String line = sql.replaceAll("\\s+", " ").trim();
		while (lineLength > 0 && line.length() > lineLength) {
			text.append(line, 0, lineLength).append(System.lineSeparator());
			line = line.substring(lineLength);
		}
		text.append(line);
		getSqlOnlyLogger().info((getSqlPrefix() == null ? "" : getSqlPrefix()) + text);
		return text.toString();
	}

	private String findCaller() {
		for (StackTraceElement frame : new Throwable().getStackTrace()) {
			if (!isSkipped(frame.getClassName())) {
				return frame.getClassName() + "." + frame.getMethodName();
			}
		}
		return "unknown";
	}

	private static boolean isSkipped(String className) {
		for (String prefix : SKIPPED_FRAMES) {
			if (className.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}
}
