/*
 * Checks the access-log auto-configuration in three independent Spring contexts, which the
 * Enclosed runner starts one per nested class. In DbWriters and Switches, requests go through
 * MockMvc to the Pages controller, and the rows written are then read back from the
 * "dataSourceForSprout" database with JdbcTemplate. DbWriters checks the default insert with error
 * logging on. Switches checks a replaced insert query with the error log off.
 * WithoutDataSourceForSprout checks which beans remain when no datasource URL is given and the
 * application supplies its own user finder.
 */
package brariza.sprout.spring.boot.autoconfigure.log;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import java.util.Map;

import javax.sql.DataSource;

import brariza.sprout.foundry.commons.IUserIdFinder;
import brariza.sprout.foundry.commons.impl.UserIdFinderForNoSpringSecurity;
import brariza.sprout.foundry.log.accesslog.AccessLogManager;
import brariza.sprout.foundry.log.accesslog.IAccessLogWriter;
import brariza.sprout.spring.boot.autoconfigure.test.SpringBootTestApplicationConfiguration;

import org.junit.Test;
import org.junit.experimental.runners.Enclosed;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RunWith(Enclosed.class)
public class AccessLogAutoConfigurationTest {
	/**
	 * H2 in-memory prefix. Each nested class appends its own name, so each context gets a separate
	 * database and row counts never mix between classes.
	 */
	private static final String URL = "spring.datasource.url=jdbc:h2:mem:";
	/**
	 * Schema script for the sprout data source; the ACCESS_LOG and ERROR_LOG queries below need
	 * the tables it defines.
	 */
	private static final String SCHEMA = "sprout.datasource.schema=classpath:brariza/sprout/foundry/sprout-tables.sql";
	private static final String ERROR_VIEW = "sprout.exception.default-view-name=failure";
	/**
	 * Keeps the Tiles auto-configuration out of these contexts.
	 */
	private static final String NO_TILES = "spring.autoconfigure.exclude=brariza.sprout.spring.boot.autoconfigure.tiles.SproutTilesAutoConfiguration";

	/**
	 * Controller shared by the database tests. /ok answers 200 with "ok". /boom throws, and its
	 * message "boom" is the value expected in the ERROR columns.
	 */
	@RestController
	static class Pages {
		@RequestMapping("/ok")
		public String ok() {
			return "ok";
		}

		@RequestMapping("/boom")
		public String boom() {
			throw new IllegalStateException("boom");
		}
	}

	/**
	 * Builds a GET whose post-processor sets the remote user to "alice". That name is the only
	 * source for the USER_ID value asserted below.
	 */
	static MockHttpServletRequestBuilder asAlice(String path) {
		return get(path).with(request -> {
			request.setRemoteUser("alice");
			return request;
		});
	}

	/**
	 * write-error-log=true is what makes the access row carry the exception message; Switches
	 * shows the column stays null without it.
	 */
	@RunWith(SpringRunner.class)
	@SpringBootTest(classes = { SpringBootTestApplicationConfiguration.class, Pages.class }, properties = { URL + "writers",
			SCHEMA, ERROR_VIEW, NO_TILES, "sprout.access-log.write-error-log=true" })
	@AutoConfigureMockMvc
	public static class DbWriters {
		@Autowired
		private MockMvc mockMvc;
		@Autowired
		@Qualifier("dataSourceForSprout")
		private DataSource dataSourceForSprout;
		@Autowired
		private ApplicationContext context;

		@Test
		public void everyRequestWritesOneAccessRowWithTheUserOfTheFinder() throws Exception {
			// With no application finder defined, the auto-configuration is expected to supply its
			// own under the name "userIdFinder".
			assertThat(context.getBean("userIdFinder")).isInstanceOf(UserIdFinderForNoSpringSecurity.class);
			JdbcTemplate jdbc = new JdbcTemplate(dataSourceForSprout);
			// Both tests in this class share one context and database, so the count is taken as a
			// baseline and the check is relative rather than absolute.
			int before = jdbc.queryForObject("SELECT COUNT(*) FROM ACCESS_LOG", Integer.class);
			mockMvc.perform(asAlice("/ok"));
			// Takes the newest row by ordering on ID descending, which relies on IDs growing with
			// each insert.
			Map<String, Object> row = jdbc.queryForMap("SELECT * FROM ACCESS_LOG ORDER BY ID DESC LIMIT 1");
			assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM ACCESS_LOG", Integer.class)).isEqualTo(before + 1);
			// 36 characters is the hyphenated form of a UUID (8-4-4-4-12 plus four hyphens).
			assertThat(row.get("GUID").toString()).hasSize(36);
			assertThat(row).containsEntry("USER_ID", "alice").containsEntry("METHOD", "GET").containsEntry("URI", "/ok")
					.containsEntry("STATUS", 200).containsEntry("CLIENT_IP", "127.0.0.1").containsEntry("ERROR", null);
		}

		@Test
		public void requestEndingInErrorWritesTheErrorToBothTables() throws Exception {
			// The response is not inspected; only the rows the failed request produced are
			// checked.
			mockMvc.perform(asAlice("/boom"));
			JdbcTemplate jdbc = new JdbcTemplate(dataSourceForSprout);
			assertThat(jdbc.queryForObject("SELECT ERROR FROM ACCESS_LOG ORDER BY ID DESC LIMIT 1", String.class)).isEqualTo("boom");
			assertThat(jdbc.queryForMap("SELECT * FROM ERROR_LOG ORDER BY ID DESC LIMIT 1")).containsEntry("URI", "/boom")
					.containsEntry("ERROR", "boom").containsEntry("USER_ID", "alice");
		}
	}

	/**
	 * Turns the error log off and replaces the access insert. The custom statement binds only
	 * :guid and :error, and writes the literal 'custom' as URI.
	 */
	@RunWith(SpringRunner.class)
	@SpringBootTest(classes = { SpringBootTestApplicationConfiguration.class, Pages.class }, properties = { URL + "switches",
			SCHEMA, ERROR_VIEW, NO_TILES, "sprout.error-log.enabled=false",
			"sprout.access-log.insert-query=INSERT INTO ACCESS_LOG (GUID, URI, ERROR) VALUES (:guid, 'custom', :error)" })
	@AutoConfigureMockMvc
	public static class Switches {
		@Autowired
		private MockMvc mockMvc;
		@Autowired
		@Qualifier("dataSourceForSprout")
		private DataSource dataSourceForSprout;
		@Autowired
		private ApplicationContext context;

		@Test
		public void insertQueryReplacesTheDefaultAndErrorsStayOutUnlessAsked() throws Exception {
			// With sprout.error-log.enabled=false, no error-log writer bean is registered.
			assertThat(context.containsBean("errorLogDbWriter")).isFalse();
			mockMvc.perform(get("/boom"));
			// queryForMap needs exactly one row; this context's database holds only the row from
			// this request. ERROR stays null although /boom threw, because write-error-log is not
			// set here.
			assertThat(new JdbcTemplate(dataSourceForSprout).queryForMap("SELECT URI, ERROR FROM ACCESS_LOG"))
					.containsEntry("URI", "custom").containsEntry("ERROR", null);
		}
	}

	/**
	 * No datasource URL is given. The test expects no writer or manager, expects the user finder
	 * defined here to replace the default one, and expects the data extractor to be registered
	 * anyway.
	 */
	@RunWith(SpringRunner.class)
	@SpringBootTest(classes = { SpringBootTestApplicationConfiguration.class, WithoutDataSourceForSprout.Config.class })
	public static class WithoutDataSourceForSprout {
		public static class Config {
			@Bean
			public IUserIdFinder myFinder() {
				// Finder that ignores the request and always answers "me".
				return request -> "me";
			}
		}

		@Autowired
		private ApplicationContext context;

		@Test
		public void startsWithoutWritersAndKeepsTheApplicationFinder() {
			assertThat(context.getBeansOfType(IAccessLogWriter.class)).isEmpty();
			assertThat(context.getBeansOfType(AccessLogManager.class)).isEmpty();
			assertThat(context.getBeansOfType(IUserIdFinder.class)).containsOnlyKeys("myFinder");
			assertThat(context.containsBean("defaultLogDataExtractor")).isTrue();
		}
	}
}
