/*
 * Sets up periodic monitoring output when sprout.log.monitor.enabled is true. Gatherers collect
 * system data and session counts, a status processor receives every gatherer bean, a Logstash
 * writer receives every processor bean, and a timer drives that writer at the configured interval.
 * When bean methods call one another they get the container's singletons, so the timer, writer and
 * session listener used here are the instances the context holds. The timer is stopped when the
 * context closes.
 */
package brariza.sprout.spring.boot.autoconfigure.log.monitor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import brariza.sprout.log.monitor.PeriodLogTimer;
import brariza.sprout.log.monitor.SproutHttpSessionCountListener;
import brariza.sprout.log.monitor.gatherer.IPeriodicalLogGatherer;
import brariza.sprout.log.monitor.gatherer.SessionCountGatherer;
import brariza.sprout.log.monitor.gatherer.SystemDataGatherer;
import brariza.sprout.log.monitor.processor.ILogDataProcessor;
import brariza.sprout.log.monitor.processor.SystemStatusLogDataProcessor;
import brariza.sprout.log.monitor.writer.logstash.PeriodLogstashLogWriter;

import org.springframework.beans.factory.BeanFactoryUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.ContextClosedEvent;
import org.springframework.context.event.EventListener;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;

@Configuration
@EnableConfigurationProperties({ LogMonitorProperties.class })
@ConditionalOnProperty(prefix = "sprout.log.monitor", name = "enabled", havingValue = "true")
public class PeriodLogWriterConfiguration {

	@Autowired
	private ConfigurableApplicationContext applicationContext;

	@Autowired
	private LogMonitorProperties logMonitorProperties;

	@Bean
	public PeriodLogTimer periodLogTimer() {
		PeriodLogTimer periodLogTimer = new PeriodLogTimer(
				logMonitorProperties.getWriteLogInterval(),
				periodLogstashLogWriter());
		periodLogTimer.setUseYN(true);
		return periodLogTimer;
	}

	@Bean
	public PeriodLogstashLogWriter periodLogstashLogWriter() {
		PeriodLogstashLogWriter periodLogstashLogWriter = new PeriodLogstashLogWriter();
		// Processors are collected once, when the writer is created. The by-type lookup creates
		// systemStatusLogDataProcessor, which in turn collects the gatherers, so the whole chain
		// is built at this point.
		periodLogstashLogWriter.setLogDataProcessors(findILogDataProcessor());
		periodLogstashLogWriter.setLogstashLoggerName(logMonitorProperties.getPeriodLoggerName());
		return periodLogstashLogWriter;
	}

	// Each default gatherer, processor and listener backs off when a bean with the same name
	// exists, and a replacement is still found by type if it implements the interface.
	@Bean
	@ConditionalOnMissingBean(name = "systemDataGatherer")
	public IPeriodicalLogGatherer systemDataGatherer() {
		return new SystemDataGatherer();
	}

	@Bean
	@ConditionalOnMissingBean(name="sessionCountGatherer")
	public IPeriodicalLogGatherer sessionCountGatherer() {
		SessionCountGatherer sessionCountGatherer = new SessionCountGatherer();
		// Uses the sessionListener bean, so the gatherer reads counts from the same listener
		// instance the container registers.
		sessionCountGatherer.setListener(sessionListener());
		return sessionCountGatherer;
	}

	@Bean
	@ConditionalOnMissingBean(name="systemStatusLogDataProcessor")
	public ILogDataProcessor systemStatusLogDataProcessor() {
		SystemStatusLogDataProcessor systemStatusLogDataProcessor = new SystemStatusLogDataProcessor();

		// Receives every IPeriodicalLogGatherer bean, including both defaults and any the
		// application defines.
		systemStatusLogDataProcessor.setLogGatherers(findILogGatherer());

		systemStatusLogDataProcessor
				.setServiceGroupName(logMonitorProperties.getServiceName());
		return systemStatusLogDataProcessor;
	}

	private <T> Collection<T> getBeans(Class<T> type) {
		return BeanFactoryUtils.beansOfTypeIncludingAncestors(
				this.applicationContext.getBeanFactory(), type).values();
	}

	@Bean
	@ConditionalOnMissingBean(name="sessionListener")
	public SproutHttpSessionCountListener sessionListener() {
		return new SproutHttpSessionCountListener();
	}

	// Returns an unmodifiable empty list when the context is absent. Otherwise it returns a new
	// list of every matching bean from this context and its ancestors.
	public List<IPeriodicalLogGatherer> findILogGatherer() {
		List<IPeriodicalLogGatherer> iLogGathererList = new ArrayList<IPeriodicalLogGatherer>();

		if (this.applicationContext == null) {
			return Collections.emptyList();
		}

		for (IPeriodicalLogGatherer iLogGatherer : this
				.getBeans(IPeriodicalLogGatherer.class)) {

			iLogGathererList.add(iLogGatherer);
		}

		return iLogGathererList;
	}

	public List<ILogDataProcessor> findILogDataProcessor() {
		List<ILogDataProcessor> iLogDataProcessorList = new ArrayList<ILogDataProcessor>();

		if (this.applicationContext == null) {
			return Collections.emptyList();
		}

		for (ILogDataProcessor iLogDataProcessor : this
				.getBeans(ILogDataProcessor.class)) {

			iLogDataProcessorList.add(iLogDataProcessor);
		}

		return iLogDataProcessorList;
	}

	@EventListener
	@Order(Ordered.LOWEST_PRECEDENCE)
	public void onClosedContext(ContextClosedEvent event) {
		// application shutdown
		periodLogTimer().stopTimer();
	}
}
