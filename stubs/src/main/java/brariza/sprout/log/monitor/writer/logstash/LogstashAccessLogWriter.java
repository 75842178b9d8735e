/*
 * Stand-in for the maker's log monitor library, which no registry serves: only the members this
 * auto-configuration calls, doing the work it expects.
 */
package brariza.sprout.log.monitor.writer.logstash;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import brariza.sprout.foundry.log.accesslog.IAccessLogWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.mobile.device.Device;
import org.springframework.mobile.device.DeviceResolver;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Logs one JSON line a request: the access log, the service group, the device type and, with
 * useInflowsInfo, the Referer.
 */
public class LogstashAccessLogWriter implements IAccessLogWriter {
	private static final ObjectMapper objectMapper = new ObjectMapper();

	private boolean useYN;
	private DeviceResolver deviceResolver;
	private String serviceGroupName;
	private Logger logger = LoggerFactory.getLogger("logstash.access");
	private boolean useInflowsInfo;

	public void setUseYN(boolean useYN) {
		this.useYN = useYN;
	}

	public void setDeviceResolver(DeviceResolver deviceResolver) {
		this.deviceResolver = deviceResolver;
	}

	public void setServiceGroupName(String serviceGroupName) {
		this.serviceGroupName = serviceGroupName;
	}

	public void setLogstashLoggerName(String logstashLoggerName) {
		this.logger = LoggerFactory.getLogger(logstashLoggerName);
	}

	public void setUseInflowsInfo(boolean useInflowsInfo) {
		this.useInflowsInfo = useInflowsInfo;
	}

	@Override
	public void write(HttpServletRequest request, Map<String, Object> accessLog) {
		if (!useYN) {
			return;
		}
		Map<String, Object> line = new LinkedHashMap<String, Object>(accessLog);
		line.put("serviceGroupName", serviceGroupName);
		Device device = deviceResolver.resolveDevice(request);
		line.put("device", device.isMobile() ? "MOBILE" : device.isTablet() ? "TABLET" : "NORMAL");
		if (useInflowsInfo) {
			line.put("referer", request.getHeader("Referer"));
		}
		try {
			logger.info(objectMapper.writeValueAsString(line));
		} catch (JsonProcessingException e) {
			logger.warn("access log not written", e);
		}
	}
}
