/*
 * Starts the application on a random port with the log monitor enabled and captures what it logs.
 * Logback ListAppenders are attached to the access and period loggers named in the properties, and
 * each captured message is parsed as a JSON object with Jackson. Requests go to the /hello view
 * controller through TestRestTemplate. Appenders are attached before and detached after every
 * test, so each test sees only events logged while it ran. The last test builds its own non-web
 * context to check that the periodic timer ends with that context.
 */
package brariza.sprout.spring.boot.autoconfigure.log.monitor;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import brariza.sprout.log.monitor.SproutHttpSessionCountListener;
import brariza.sprout.spring.boot.autoconfigure.test.SpringBootTestApplicationConfiguration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.SpringBootTest.WebEnvironment;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.test.context.junit4.SpringRunner;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import com.fasterxml.jackson.databind.ObjectMapper;

@RunWith(SpringRunner.class)
@SpringBootTest(classes = SpringBootTestApplicationConfiguration.class, webEnvironment = WebEnvironment.RANDOM_PORT, properties = {
		LogMonitorAutoConfigurationTest.NO_TILES, "sprout.log.monitor.enabled=true", "sprout.log.monitor.service-name=svc",
		"sprout.log.monitor.access-logger-name=test.access", "sprout.log.monitor.use-inflows-info=true",
		"sprout.log.monitor.write-log-interval=100", "sprout.log.monitor.period-logger-name=test.period",
		"sprout.mvc.view[0].view-controller=/hello", "sprout.mvc.view[0].view-name=hello" })
public class LogMonitorAutoConfigurationTest {
	// Package-private so the class annotation and the separately built context in the closing test
	// can both use it.
	static final String NO_TILES = "spring.autoconfigure.exclude=brariza.sprout.spring.boot.autoconfigure.tiles.SproutTilesAutoConfiguration";
	// Phone user agent, expected to be classified as device "MOBILE". The desktop Firefox agent
	// below is expected to give "NORMAL".
	private static final String IPHONE = "Mozilla/5.0 (iPhone; CPU iPhone OS 10_3 like Mac OS X) AppleWebKit/603.1.30 Mobile/14E277";

	@Autowired
	private TestRestTemplate rest;
	@Autowired
	private SproutHttpSessionCountListener sessionListener;

	// JUnit 4 creates a new instance for every test method, so both lists start empty in each
	// test.
	private final ListAppender<ILoggingEvent> access = new ListAppender<ILoggingEvent>();
	private final ListAppender<ILoggingEvent> period = new ListAppender<ILoggingEvent>();

	@Before
	public void listen() {
		listen("test.access", access);
		listen("test.period", period);
	}

	@After
	public void stopListening() {
		((Logger) LoggerFactory.getLogger("test.access")).detachAppender(access);
		((Logger) LoggerFactory.getLogger("test.period")).detachAppender(period);
	}

	private static void listen(String name, ListAppender<ILoggingEvent> appender) {
		// A ListAppender ignores events until it has been started.
		appender.start();
		((Logger) LoggerFactory.getLogger(name)).addAppender(appender);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> json(ILoggingEvent event) throws Exception {
		// Each captured message must be one complete JSON object; any other text makes readValue
		// throw.
		return new ObjectMapper().readValue(event.getFormattedMessage(), Map.class);
	}

	// Sends a GET to /hello, the view controller mapped in the properties, with fixed Referer and
	// Accept headers and the given user agent.
	private void getHello(String userAgent, String query) {
		HttpHeaders headers = new HttpHeaders();
		headers.set("User-Agent", userAgent);
		headers.set("Referer", "http://example.org/from");
		headers.set("Accept", "application/json");
		rest.exchange("/hello" + query, HttpMethod.GET, new HttpEntity<Void>(headers), String.class);
	}

	@Test
	public void oneJsonLineARequestWithServiceDeviceAndReferer() throws Exception {
		getHello(IPHONE, "");
		getHello("Mozilla/5.0 (X11; Linux x86_64) Firefox/50.0", "");
		// Exactly two events means the monitor writes one access line for each request.
		assertThat(access.list).hasSize(2);
		Map<String, Object> phone = json(access.list.get(0));
		assertThat(phone).containsEntry("uri", "/hello").containsEntry("serviceGroupName", "svc")
				.containsEntry("referer", "http://example.org/from").containsEntry("device", "MOBILE");
		assertThat(json(access.list.get(1))).containsEntry("device", "NORMAL");
	}

	@Test
	public void statusLineCarriesSystemDataAndTheLiveSessionCount() throws Exception {
		// The request below carries a locale parameter and is expected to open exactly one new
		// session, so the count is taken as a baseline first.
		int sessions = sessionListener.getSessionCount();
		getHello(IPHONE, "?locale=ko");
		assertThat(sessionListener.getSessionCount()).isEqualTo(sessions + 1);
		List<Map<String, Object>> lines = new ArrayList<Map<String, Object>>();
		// Polls up to 50 times at 100 ms, about 5 s, and stops at the first status line reporting
		// the raised count. The write interval is 100 ms, so lines keep arriving meanwhile.
		for (int i = 0; i < 50 && lines.isEmpty(); i++) {
			Thread.sleep(100);
			// The timer thread appends to period.list concurrently, so iteration runs over a copy
			// rather than over the live list.
			for (ILoggingEvent event : new ArrayList<ILoggingEvent>(period.list)) {
				// Jackson reads small whole numbers as Integer, and sessions + 1 is boxed to
				// Integer, so equals compares values. Lines written before the session opened are
				// skipped.
				if (json(event).get("sessionCount").equals(sessions + 1)) {
					lines.add(json(event));
				}
			}
		}
		assertThat(lines).isNotEmpty();
		assertThat(lines.get(0)).containsEntry("serviceGroupName", "svc").containsKeys("heapUsed", "threadCount", "loadAverage");
	}

	@Test
	public void timerStopsWhenTheContextCloses() throws Exception {
		// A separate non-web context with its own period logger name, so the lines of its timer
		// cannot be confused with those of the shared test context.
		ConfigurableApplicationContext context = new SpringApplicationBuilder(SpringBootTestApplicationConfiguration.class)
				.web(false).properties(NO_TILES, "sprout.log.monitor.enabled=true", "sprout.log.monitor.write-log-interval=50",
						"sprout.log.monitor.period-logger-name=test.closing")
				.run();
		ListAppender<ILoggingEvent> closing = new ListAppender<ILoggingEvent>();
		listen("test.closing", closing);
		// At a 50 ms interval, 200 ms gives the timer time for several lines.
		Thread.sleep(200);
		context.close();
		// Waits briefly after close so any write already in progress lands before the snapshot.
		// Over the next 300 ms a still-running timer would add about six more lines.
		Thread.sleep(100);
		int written = closing.list.size();
		Thread.sleep(300);
		assertThat(written).isPositive();
		assertThat(closing.list).hasSize(written);
	}
}
