/*
 * Builds the access-log manager from every IAccessLogWriter bean in this context and its
 * ancestors, plus the extractor named defaultLogDataExtractor. When sprout.log.monitor.enabled is
 * true, it also adds a Logstash writer and, unless one already exists, a LiteDeviceResolver for
 * that writer. It runs after the Sprout data source configuration, and the extractor and DB writer
 * configurations declare themselves before it, so their beans are registered before the writer
 * condition is checked. The writer list is gathered once, when the manager singleton is created.
 */
package brariza.sprout.spring.boot.autoconfigure.log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import brariza.sprout.foundry.log.accesslog.AccessLogManager;
import brariza.sprout.foundry.log.accesslog.IAccessLogDataExtractor;
import brariza.sprout.foundry.log.accesslog.IAccessLogWriter;
import brariza.sprout.log.monitor.writer.logstash.LogstashAccessLogWriter;
import brariza.sprout.spring.boot.autoconfigure.jdbc.SproutDataSourceAutoConfiguration;
import brariza.sprout.spring.boot.autoconfigure.log.monitor.LogMonitorProperties;

import org.springframework.beans.factory.BeanFactoryUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.AnyNestedCondition;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.mobile.device.DeviceResolver;
import org.springframework.mobile.device.LiteDeviceResolver;

@Configuration
@EnableConfigurationProperties({ LogMonitorProperties.class })
@AutoConfigureAfter(SproutDataSourceAutoConfiguration.class)
public class AccessLogManagerAutoConfiguration {
	@Autowired
	private ConfigurableApplicationContext applicationContext;

	// The extractor is resolved by bean name, so the bean named defaultLogDataExtractor is used
	// even when other IAccessLogDataExtractor beans exist.
	@Qualifier("defaultLogDataExtractor")
	@Autowired
	private IAccessLogDataExtractor accessLogDataExtractor;

	@Autowired
	private LogMonitorProperties logMonitorProperties;

	// Created only when no AccessLogManager exists and at least one IAccessLogWriter bean is
	// registered when this condition is evaluated, or logstashAccessLogWriter below will be.
	@Bean
	@ConditionalOnMissingBean(AccessLogManager.class)
	@Conditional(AccessLogWriterCondition.class)
	public AccessLogManager accessLogManager() {
		AccessLogManager accessLogManager = new AccessLogManager();

		ArrayList<IAccessLogWriter> accessLogWriterList = new ArrayList<IAccessLogWriter>();
		// Copies the found writers into a fresh ArrayList, so the manager never gets the
		// unmodifiable empty list that findIAccessLogWriter can return.
		accessLogWriterList.addAll(findIAccessLogWriter());
		accessLogManager.setAsscessLogWriters(accessLogWriterList);
		accessLogManager.setAccessLogDataExtractor(accessLogDataExtractor);
		return accessLogManager;
	}

	@Bean
	@ConditionalOnProperty(prefix = "sprout.log.monitor", name = {
			"enabled" }, havingValue = "true")
	@ConditionalOnMissingBean(name = "logstashAccessLogWriter")
	public LogstashAccessLogWriter logstashAccessLogWriter() {
		LogstashAccessLogWriter logstashAccessLogWriter = new LogstashAccessLogWriter();
		logstashAccessLogWriter.setUseYN(true);
		// Takes the DeviceResolver from the context. With the property on, deviceResolver below
		// supplies one unless the application already defines its own.
		logstashAccessLogWriter
				.setDeviceResolver(applicationContext.getBean(DeviceResolver.class));
		// Each name is applied only when its property is set, so an unset property keeps the
		// writer's own default.
		if (logMonitorProperties.getServiceName() != null)
			logstashAccessLogWriter
					.setServiceGroupName(logMonitorProperties.getServiceName());
		if (logMonitorProperties.getAccessLoggerName() != null)
			logstashAccessLogWriter.setLogstashLoggerName(logMonitorProperties
					.getAccessLoggerName());
		// useInflowsInfo is passed only when it is true, so false leaves the writer's default in
		// place.
		if (logMonitorProperties.isUseInflowsInfo())
			logstashAccessLogWriter
					.setUseInflowsInfo(logMonitorProperties.isUseInflowsInfo());
		return logstashAccessLogWriter;
	}

	@Bean
	@ConditionalOnProperty(prefix = "sprout.log.monitor", name = {
			"enabled" }, havingValue = "true")
	@ConditionalOnMissingBean(value = { DeviceResolver.class })
	public DeviceResolver deviceResolver() {
		return new LiteDeviceResolver();
	}

	// Collects the IAccessLogWriter beans of this context and its ancestors. The by-type lookup
	// creates any matching singletons not yet made, including logstashAccessLogWriter when its
	// condition holds.
	public List<IAccessLogWriter> findIAccessLogWriter() {
		List<IAccessLogWriter> iAccessLogWriterList = new ArrayList<IAccessLogWriter>();

		if (this.applicationContext == null) {
			return Collections.emptyList();
		}

		for (IAccessLogWriter iAccessLogWriter : this
				.getBeans(IAccessLogWriter.class)) {

			iAccessLogWriterList.add(iAccessLogWriter);
		}

		return iAccessLogWriterList;
	}

	// logstashAccessLogWriter is registered after the condition on accessLogManager is checked,
	// so its own property condition stands for it there.
	static class AccessLogWriterCondition extends AnyNestedCondition {
		/**
		 * In the REGISTER_BEAN phase the nested conditions are checked as the bean is registered,
		 * and a match on any one of them is enough.
		 */
		AccessLogWriterCondition() {
			super(ConfigurationPhase.REGISTER_BEAN);
		}

		@ConditionalOnBean(value = { IAccessLogWriter.class })
		static class WriterBean {
		}

		@ConditionalOnProperty(prefix = "sprout.log.monitor", name = { "enabled" }, havingValue = "true")
		static class LogstashWriter {
		}
	}

	private <T> Collection<T> getBeans(Class<T> type) {
		return BeanFactoryUtils.beansOfTypeIncludingAncestors(
				this.applicationContext.getBeanFactory(), type).values();
	}

}
