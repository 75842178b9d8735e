/*
 * Stand-in for the maker's log monitor library, which no registry serves: only the members this
 * auto-configuration calls, doing the work it expects.
 */
package brariza.sprout.log.monitor.writer.logstash;

import java.util.List;

import brariza.sprout.log.monitor.processor.ILogDataProcessor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Logs one JSON line a processor to the logstash logger.
 */
public class PeriodLogstashLogWriter {
	private static final ObjectMapper objectMapper = new ObjectMapper();

	private List<ILogDataProcessor> logDataProcessors;
	private Logger logger = LoggerFactory.getLogger("logstash.period");

	public void setLogDataProcessors(List<ILogDataProcessor> logDataProcessors) {
		this.logDataProcessors = logDataProcessors;
	}

	public void setLogstashLoggerName(String logstashLoggerName) {
		if (logstashLoggerName != null) {
			this.logger = LoggerFactory.getLogger(logstashLoggerName);
		}
	}

	public void write() throws JsonProcessingException {
		for (ILogDataProcessor processor : logDataProcessors) {
			logger.info(objectMapper.writeValueAsString(processor.process()));
		}
	}
}
