/*
 * Stand-in for the maker's foundry library, which no registry serves: only the members this
 * auto-configuration calls, doing the work it expects.
 */
package brariza.sprout.foundry.resourcebundle.message;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.context.support.AbstractMessageSource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowCallbackHandler;

/**
 * Messages from a table whose query gives code, locale and message. Lookup: the locale, its
 * language, the system locale when fallbackToSystemLocale is set, then rows without locale.
 * cacheSeconds below 0 loads once, above 0 reloads after that long, 0 reloads at every lookup.
 */
public class DBReloadableResourceBundleMessageSource extends AbstractMessageSource {
	private JdbcTemplate jdbcTemplate;
	private String queryCode = "SELECT CODE, LOCALE, MESSAGE FROM MESSAGE_SOURCE";
	private long cacheMillis = -1;
	private boolean fallbackToSystemLocale;
	private String beanName;
	private Map<String, Map<String, String>> messages;
	private long loadedAt;

	public void setDataSource(DataSource dataSource) {
		this.jdbcTemplate = new JdbcTemplate(dataSource);
	}

	public void setQueryCode(String queryCode) {
		this.queryCode = queryCode;
	}

	public void setCacheSeconds(int cacheSeconds) {
		this.cacheMillis = cacheSeconds * 1000L;
	}

	public void setFallbackToSystemLocale(boolean fallbackToSystemLocale) {
		this.fallbackToSystemLocale = fallbackToSystemLocale;
	}

	public void setBeanName(String beanName) {
		this.beanName = beanName;
	}

	@Override
	protected MessageFormat resolveCode(String code, Locale locale) {
		String message = resolveCodeWithoutArguments(code, locale);
		return message == null ? null : createMessageFormat(message, locale);
	}

	@Override
	protected String resolveCodeWithoutArguments(String code, Locale locale) {
		Map<String, Map<String, String>> loaded = load();
		String[] keys = { locale.toString(), locale.getLanguage(),
				fallbackToSystemLocale ? Locale.getDefault().toString() : null, "" };
		for (String key : keys) {
			Map<String, String> forLocale = key == null ? null : loaded.get(key);
			if (forLocale != null && forLocale.containsKey(code)) {
				return forLocale.get(code);
			}
		}
		return null;
	}

	private synchronized Map<String, Map<String, String>> load() {
		long now = System.currentTimeMillis();
		if (messages == null || (cacheMillis >= 0 && now - loadedAt >= cacheMillis)) {
			final Map<String, Map<String, String>> read = new HashMap<String, Map<String, String>>();
			jdbcTemplate.query(queryCode, new RowCallbackHandler() {
				@Override
				public void processRow(ResultSet rs) throws SQLException {
					String locale = rs.getString(2) == null ? "" : rs.getString(2).trim();
					if (!read.containsKey(locale)) {
						read.put(locale, new HashMap<String, String>());
					}
					read.get(locale).put(rs.getString(1), rs.getString(3));
				}
			});
			messages = read;
			loadedAt = now;
		}
		return messages;
	}

	@Override
	public String toString() {
		return beanName + ": " + getClass().getName();
	}
}
