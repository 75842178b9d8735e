/*
 * Registers database writers for access logs and error logs, both backed by the beans named
 * dataSourceForSprout and transactionManagerForSprout. The whole class is skipped unless both of
 * those beans exist. It is ordered after the Sprout data source configuration and before
 * AccessLogManagerAutoConfiguration, so its writers are present when that class collects writers.
 * Each writer is on by default and is turned off when its enabled property holds anything other
 * than true.
 */
package brariza.sprout.spring.boot.autoconfigure.log;

import javax.sql.DataSource;

import brariza.sprout.foundry.log.accesslog.old.AccessLogDbWriterForOldBcm;
import brariza.sprout.foundry.log.errorlog.ErrorLogDbWriter;
import brariza.sprout.spring.boot.autoconfigure.jdbc.SproutDataSourceAutoConfiguration;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.transaction.PlatformTransactionManager;

@Configuration
@ConditionalOnBean(name = {"dataSourceForSprout", "transactionManagerForSprout" })
@EnableConfigurationProperties({ AccessLogProperties.class, AccessLogProperties.ErrorLogProperties.class })
@AutoConfigureAfter({ SproutDataSourceAutoConfiguration.class })
@AutoConfigureBefore({AccessLogManagerAutoConfiguration.class})
public class AccessLogWriterConfiguration
		implements ApplicationContextAware {

	@Autowired
	private ApplicationContext applicationContext;

	@Autowired
	private AccessLogProperties accessLogProperties;

	@Autowired
	private AccessLogProperties.ErrorLogProperties errorLogProperties;

	@Bean
	@ConditionalOnBean(name = { "dataSourceForSprout", "transactionManagerForSprout" })
	@ConditionalOnMissingClass
	@ConditionalOnProperty(prefix = "sprout.access-log", name = "enabled", havingValue = "true", matchIfMissing = true)
	public AccessLogDbWriterForOldBcm accessLogDbWriter() {
		AccessLogDbWriterForOldBcm accessLogDbWriter = new AccessLogDbWriterForOldBcm();
		// The lookup uses both name and type, so a bean with this name but a different type fails
		// startup.
		accessLogDbWriter.setDataSource(applicationContext
				.getBean("dataSourceForSprout", DataSource.class));
		accessLogDbWriter
				.setTransactionManager(applicationContext.getBean(
						"transactionManagerForSprout",
						PlatformTransactionManager.class));
		// A null insert query leaves the writer's own default query.
		if (accessLogProperties.getInsertQuery() != null)
			accessLogDbWriter
					.setInsertQuery(accessLogProperties.getInsertQuery());
		// writeErrorLog is passed only when it is true, so false keeps the writer's default.
		if (accessLogProperties.isWriteErrorLog())
			accessLogDbWriter
					.setWriteErrorLog(accessLogProperties.isWriteErrorLog());
		return accessLogDbWriter;
	}

	@Bean
	@ConditionalOnMissingClass
	@ConditionalOnProperty(prefix = "sprout.error-log", name = "enabled", havingValue = "true", matchIfMissing = true)
	@ConditionalOnBean(name = { "dataSourceForSprout", "transactionManagerForSprout" })
	public ErrorLogDbWriter errorLogDbWriter() {
		// Wired the same way as accessLogDbWriter, with its insert query taken from
		// ErrorLogProperties and no error-log flag.
		ErrorLogDbWriter errorLogDbWriter = new ErrorLogDbWriter();
		errorLogDbWriter.setDataSource(applicationContext
				.getBean("dataSourceForSprout", DataSource.class));
		errorLogDbWriter
				.setTransactionManager(applicationContext.getBean(
						"transactionManagerForSprout",
						PlatformTransactionManager.class));
		if (errorLogProperties.getInsertQuery() != null)
			errorLogDbWriter
					.setInsertQuery(errorLogProperties.getInsertQuery());
		return errorLogDbWriter;
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		// Assigns the same field that field injection fills.
		this.applicationContext = applicationContext;
	}

}
