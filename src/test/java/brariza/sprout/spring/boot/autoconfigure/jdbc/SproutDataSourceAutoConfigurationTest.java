/*
 * Checks the Sprout data source auto-configuration in six separate contexts run through the
 * Enclosed runner. The contexts cover a URL-built pair of pools with scripts and transactions, SQL
 * logging through a log4jdbc proxy, and application beans replacing Sprout's. They also cover a
 * JNDI lookup, the test profile and switching the configuration off. Each context uses its own
 * named H2 in-memory database, so contexts do not share data; count reads the CODE_SOURCE row
 * total that several tests compare.
 */
package brariza.sprout.spring.boot.autoconfigure.jdbc;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.fail;

import java.lang.management.ManagementFactory;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.sql.DataSource;

import brariza.sprout.foundry.log.sqllog.Log4JdbcCustomFormatter;
import brariza.sprout.spring.boot.autoconfigure.test.SpringBootTestApplicationConfiguration;

import net.sf.log4jdbc.Log4jdbcProxyDataSource;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.experimental.runners.Enclosed;
import org.junit.runner.RunWith;
import org.mockito.Mockito;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.mock.jndi.SimpleNamingContextBuilder;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionInterceptor;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

@RunWith(Enclosed.class)
public class SproutDataSourceAutoConfigurationTest {

	/**
	 * COUNT(*) always yields one non-null row, so unboxing the Integer is safe here.
	 */
	static int count(JdbcTemplate jdbcTemplate) {
		return jdbcTemplate.queryForObject("SELECT COUNT(*) FROM CODE_SOURCE", Integer.class);
	}

	/**
	 * DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last connection closes, so
	 * both pools see the same tables and rows. The schema script creates the tables and the data
	 * script fills them, with continue-on-error on. CodeWriter is added as a component.
	 */
	@RunWith(SpringRunner.class)
	@SpringBootTest(classes = { SpringBootTestApplicationConfiguration.class, FromUrl.CodeWriter.class }, properties = {
			"spring.datasource.url=jdbc:h2:mem:url;DB_CLOSE_DELAY=-1", "spring.datasource.max-active=7",
			"sprout.datasource.schema=classpath:brariza/sprout/foundry/sprout-tables.sql",
			"sprout.datasource.data=classpath:jdbc/data.sql", "sprout.datasource.continue-on-error=true" })
	public static class FromUrl {
		// Records the row count when it is created and offers a transactional insert that can be
		// made to fail.
		public static class CodeWriter {
			@Autowired
			private JdbcTemplate jdbcTemplate;
			private int rowsAtStart;

			public int rowsAtStart() {
				return rowsAtStart;
			}

			/**
			 * Runs when the bean is created, after the DataSource it depends on is initialised, so
			 * it sees the rows the scripts left.
			 */
			@PostConstruct
			void countRowsOnFirstUse() {
				rowsAtStart = count(jdbcTemplate);
			}

			/**
			 * Called through the Spring proxy from the test, so the transaction applies; an
			 * unchecked exception rolls it back.
			 */
			@Transactional
			public void insert(String code, boolean fail) {
				jdbcTemplate.update("INSERT INTO CODE_SOURCE (CODE, LOCALE, MESSAGE) VALUES (?, NULL, ?)", code, code);
				if (fail) {
					throw new IllegalStateException("rolled back");
				}
			}
		}

		@Autowired
		private DataSource dataSource;
		@Autowired
		@Qualifier("dataSourceForSprout")
		private DataSource dataSourceForSprout;
		@Autowired
		private ApplicationContext context;
		@Autowired
		private CodeWriter codeWriter;

		@Test
		public void twoPoolsOnTheSameSettingsBothRunSql() {
			assertThat(dataSource).isNotSameAs(dataSourceForSprout);
			// The max-active=7 property is expected to reach the pool behind dataSource.
			assertThat(((org.apache.tomcat.jdbc.pool.DataSource) dataSource).getMaxActive()).isEqualTo(7);
			// Equal counts through each pool show that both reach the same database.
			assertThat(count(new JdbcTemplate(dataSourceForSprout))).isEqualTo(count(new JdbcTemplate(dataSource)));
		}

		@Test
		public void scriptsRanOnceBeforeFirstUsePastTheFailingStatement() {
			// The count taken at startup is expected to be exactly 1 row after the scripts. It is
			// captured once, so rows inserted by other tests in this context do not change it.
			assertThat(codeWriter.rowsAtStart()).isEqualTo(1);
		}

		@Test
		public void transactionsRollBackOnThrowAndCommitOnReturn() {
			// Each transaction manager is expected to be bound to its own data source.
			assertThat(context.getBean("transactionManager", DataSourceTransactionManager.class).getDataSource()).isSameAs(dataSource);
			assertThat(context.getBean("transactionManagerForSprout", DataSourceTransactionManager.class).getDataSource())
					.isSameAs(dataSourceForSprout);
			JdbcTemplate jdbcTemplate = new JdbcTemplate(dataSource);
			int before = count(jdbcTemplate);
			// The failing insert must throw and leave the count unchanged, which shows the
			// rollback.
			try {
				codeWriter.insert("failed", true);
				fail("no exception");
			} catch (IllegalStateException expected) {
				assertThat(count(jdbcTemplate)).isEqualTo(before);
			}
			// The returning insert commits, so the count grows by exactly 1. The row then stays in
			// this context's database.
			codeWriter.insert("kept", false);
			assertThat(count(jdbcTemplate)).isEqualTo(before + 1);
		}
	}

	/**
	 * SQL logging is switched on with the prefix "SQL> ", the caller shown and lines wrapped at 20
	 * characters.
	 */
	@RunWith(SpringRunner.class)
	@SpringBootTest(classes = SpringBootTestApplicationConfiguration.class, properties = {
			"spring.datasource.url=jdbc:h2:mem:sqllog", "spring.datasource.max-active=7", "sprout.datasource.sqllog.use=true",
			"sprout.datasource.sqllog.sql-log-prefix=SQL> ", "sprout.datasource.sqllog.show-call-class=true",
			"sprout.datasource.sqllog.line-length=20" })
	public static class SqlLog {
		@Autowired
		private DataSource dataSource;

		@Test
		public void statementsAreLoggedWithPrefixCallerAndWrapping() {
			// With SQL logging on, the dataSource bean is the log4jdbc proxy rather than the pool
			// itself.
			assertThat(dataSource).isInstanceOf(Log4jdbcProxyDataSource.class);
			// The pool sits in the proxy's realDataSource field, read reflectively to check that
			// max-active=7 still reached it.
			assertThat(((org.apache.tomcat.jdbc.pool.DataSource) ReflectionTestUtils.getField(dataSource, "realDataSource")).getMaxActive())
					.isEqualTo(7);
			// Statements are logged through the jdbc.sqlonly logger; the cast requires Logback.
			Logger logger = (Logger) LoggerFactory.getLogger("jdbc.sqlonly");
			ListAppender<ILoggingEvent> appender = new ListAppender<ILoggingEvent>();
			appender.start();
			logger.addAppender(appender);
			try {
				// This SQL is 45 characters long, longer than the 20-character line length, so the
				// logged text must wrap. DUAL exists in H2.
				new JdbcTemplate(dataSource).queryForObject("SELECT 'abcdefghijklmnopqrstuvwxyz' FROM DUAL", String.class);
			} finally {
				logger.detachAppender(appender);
			}
			String message = appender.list.get(0).getFormattedMessage();
			// The message must start with the prefix and then the calling class and method in
			// brackets.
			assertThat(message).startsWith("SQL> [" + getClass().getName() + ".statementsAreLoggedWithPrefixCallerAndWrapping] ");
			// Splitting on the platform line separator gives the wrapped lines; lines[1] exists
			// only if at least one wrap happened.
			String[] lines = message.split(System.lineSeparator());
			// A full wrapped line must be exactly the configured 20 characters.
			assertThat(lines[1]).hasSize(20);
			// Joined without line breaks, the message must end with the unchanged SQL, so wrapping
			// inserts breaks without dropping characters.
			assertThat(message.replace(System.lineSeparator(), "")).endsWith("SELECT 'abcdefghijklmnopqrstuvwxyz' FROM DUAL");
		}
	}

	/**
	 * The application defines its own formatter and a mock transaction manager, beside SQL logging
	 * switched on.
	 */
	@RunWith(SpringRunner.class)
	@SpringBootTest(classes = { SpringBootTestApplicationConfiguration.class, OwnFormatter.Config.class }, properties = {
			"spring.datasource.url=jdbc:h2:mem:own", "sprout.datasource.sqllog.use=true" })
	public static class OwnFormatter {
		public static class Config {
			@Bean
			public Log4JdbcCustomFormatter myFormatter() {
				return new Log4JdbcCustomFormatter();
			}

			@Bean
			public PlatformTransactionManager transactionManager() {
				return Mockito.mock(PlatformTransactionManager.class);
			}
		}

		@Autowired
		private ApplicationContext context;

		@Test
		public void applicationFormatterAndTransactionManagerReplaceSprouts() {
			// Only the application's formatter exists, so Sprout defines none of its own when one
			// is present.
			assertThat(context.getBeansOfType(Log4JdbcCustomFormatter.class)).containsOnlyKeys("myFormatter");
			// The transaction interceptor is expected to use the bean named transactionManager,
			// here the application's mock.
			assertThat(context.getBean(TransactionInterceptor.class).getTransactionManager())
					.isSameAs(context.getBean("transactionManager"));
		}
	}

	/**
	 * The data source comes from JNDI under jdbc/sprout, with JMX export switched on.
	 */
	@RunWith(SpringRunner.class)
	@SpringBootTest(classes = SpringBootTestApplicationConfiguration.class, properties = { "spring.datasource.jndi-name=jdbc/sprout", "spring.jmx.enabled=true" })
	public static class FromJndi {
		// An interface named after the class with an MBean suffix makes ExportableDataSource a
		// standard MBean, so JMX export can pick up the bound object.
		public interface ExportableDataSourceMBean {
		}

		public static class ExportableDataSource extends JdbcDataSource implements ExportableDataSourceMBean {
		}

		// Static so that the object bound before the context starts is the same one the test
		// compares against.
		private static final JdbcDataSource bound = new ExportableDataSource();
		private static SimpleNamingContextBuilder builder;

		// Runs before the Spring runner builds the context, so the JNDI entry exists when the data
		// source is looked up.
		@BeforeClass
		public static void bind() throws Exception {
			bound.setURL("jdbc:h2:mem:jndi");
			// Installs an empty in-memory naming context as the JNDI initial context. The name
			// jdbc/sprout is looked up under java:comp/env.
			builder = SimpleNamingContextBuilder.emptyActivatedContextBuilder();
			builder.bind("java:comp/env/jdbc/sprout", bound);
		}

		// Deactivated after the class so that later test classes do not see the bound entry.
		@AfterClass
		public static void unbind() {
			builder.deactivate();
		}

		@Autowired
		private ApplicationContext context;

		@Test
		public void bothBeansAreLookedUpFromJndi() {
			// Both bean names must resolve to the exact object bound in JNDI, not to a copy or a
			// pool.
			assertThat(context.getBean("dataSource")).isSameAs(bound);
			assertThat(context.getBean("dataSourceForSprout")).isSameAs(bound);
			// The same object must not be registered in JMX a second time under the
			// dataSourceForSprout name.
			assertThat(ManagementFactory.getPlatformMBeanServer().queryNames(null, null).toString()).doesNotContain("dataSourceForSprout");
		}
	}

	/**
	 * The test profile is active while SQL logging is switched on.
	 */
	@RunWith(SpringRunner.class)
	@SpringBootTest(classes = SpringBootTestApplicationConfiguration.class, properties = {
			"spring.datasource.url=jdbc:h2:mem:profile", "sprout.datasource.sqllog.use=true" })
	@ActiveProfiles("test")
	public static class TestProfile {
		@Autowired
		private ApplicationContext context;

		@Test
		public void nestedTestConfigurationMakesBothUnwrapped() {
			// Under the test profile dataSource stays the plain pool and is not wrapped by the log
			// proxy.
			assertThat(context.getBean("dataSource")).isInstanceOf(org.apache.tomcat.jdbc.pool.DataSource.class);
			// The Sprout data source is still a separate object from dataSource.
			assertThat(context.getBean("dataSourceForSprout")).isNotSameAs(context.getBean("dataSource"));
		}
	}

	/**
	 * use-config=false switches the Sprout data source configuration off while Boot's own
	 * dataSource remains.
	 */
	@RunWith(SpringRunner.class)
	@SpringBootTest(classes = SpringBootTestApplicationConfiguration.class, properties = {
			"spring.datasource.url=jdbc:h2:mem:off", "sprout.datasource.use-config=false" })
	public static class UseConfigFalse {
		@Autowired
		private ApplicationContext context;

		@Test
		public void noSproutDataSourcesOrManagers() {
			// Boot's dataSource is expected, but not the Sprout data source, its transaction
			// manager or its initializer.
			List<String> names = java.util.Arrays.asList(context.getBeanDefinitionNames());
			assertThat(names).contains("dataSource").doesNotContain("dataSourceForSprout", "transactionManagerForSprout",
					"sproutDataSourceInitializer");
		}
	}
}
