/*
 * Drives RedisSessionRegistry and RedisConcurrentSessionControlAuthenticationStrategy against a
 * live Redis server. Sessions are stored through RedisOperationsSessionRepository with the
 * principal-name index attribute, which lets the registry find them by user. Every test uses a
 * fresh random user name, so sessions left in Redis by earlier runs never match. The connection
 * factory is built before each test and destroyed after it.
 */
package brariza.sprout.spring.boot.autoconfigure.session;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.Collections;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.data.redis.connection.jedis.JedisConnectionFactory;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.session.SessionInformation;
import org.springframework.security.core.userdetails.User;
import org.springframework.session.ExpiringSession;
import org.springframework.session.FindByIndexNameSessionRepository;
import org.springframework.session.data.redis.RedisOperationsSessionRepository;

/**
 * Runs against the Redis server on 127.0.0.1 and the port of the redis.port system property.
 */
public class RedisSessionRegistryTest {
	private JedisConnectionFactory connectionFactory;
	private FindByIndexNameSessionRepository<ExpiringSession> repository;
	private RedisSessionRegistry registry;
	private User user;

	@Before
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void connect() {
		connectionFactory = new JedisConnectionFactory();
		connectionFactory.setHostName("127.0.0.1");
		// Falls back to port 6390 when the redis.port system property is absent.
		connectionFactory.setPort(Integer.parseInt(System.getProperty("redis.port", "6390")));
		// The factory must be initialised before the repository can use it.
		connectionFactory.afterPropertiesSet();
		// Raw cast, because the repository's declared session type does not match the
		// ExpiringSession parameter used here.
		repository = (FindByIndexNameSessionRepository) new RedisOperationsSessionRepository(connectionFactory);
		registry = new RedisSessionRegistry(repository);
		user = new User("user-" + UUID.randomUUID(), "secret", Collections.<GrantedAuthority> emptyList());
	}

	@After
	public void disconnect() {
		connectionFactory.destroy();
	}

	/**
	 * Saves a session indexed under this test's user name and returns its id. lastAccessedTime
	 * decides which session counts as least recently used.
	 */
	private String storeSession(long lastAccessedTime) {
		ExpiringSession session = repository.createSession();
		session.setAttribute(FindByIndexNameSessionRepository.PRINCIPAL_NAME_INDEX_NAME, user.getUsername());
		session.setLastAccessedTime(lastAccessedTime);
		repository.save(session);
		return session.getId();
	}

	@Test
	public void findsTheUsersSessionsAndAnswersForStoredAndUnknownIds() {
		String id = storeSession(System.currentTimeMillis());
		// A fresh session is not expired, so both values of the include-expired flag give the same
		// single id.
		assertThat(registry.getAllSessions(user, false)).extracting("sessionId").containsExactly(id);
		assertThat(registry.getAllSessions(user, true)).extracting("sessionId").containsExactly(id);
		assertThat(registry.getAllSessions(user.getUsername(), false)).extracting("sessionId").containsExactly(id);
		SessionInformation information = registry.getSessionInformation(id);
		assertThat(information.getPrincipal()).isEqualTo(user.getUsername());
		// An id with no stored session yields null rather than an exception.
		assertThat(registry.getSessionInformation("unknown-" + id)).isNull();
	}

	@Test
	public void refreshStoresTheNewTimeAndRemoveDeletesTheSession() {
		// Sixty seconds in the past, so a refresh to the current time reads as strictly greater.
		long old = System.currentTimeMillis() - 60000;
		String id = storeSession(old);
		registry.refreshLastRequest(id);
		assertThat(registry.getSessionInformation(id).getLastRequest().getTime()).isGreaterThan(old);
		registry.removeSessionInformation(id);
		assertThat(repository.getSession(id)).isNull();
	}

	@Test
	public void newLoginPastTheMaximumRemovesTheLeastRecentlyUsedSession() {
		// older (60 s ago) is less recently used than newer (1 s ago), so it is the one expected
		// to go.
		String older = storeSession(System.currentTimeMillis() - 60000);
		String newer = storeSession(System.currentTimeMillis() - 1000);
		RedisConcurrentSessionControlAuthenticationStrategy strategy = new RedisConcurrentSessionControlAuthenticationStrategy(registry);
		// With a maximum of one session and the exception flag set, the test still expects
		// onAuthentication to return normally and the older of the two sessions to be deleted.
		strategy.setMaximumSessions(1);
		strategy.setExceptionIfMaximumExceeded(true);
		strategy.onAuthentication(new UsernamePasswordAuthenticationToken(user, "secret"), new MockHttpServletRequest(),
				new MockHttpServletResponse());
		assertThat(repository.getSession(older)).isNull();
		assertThat(repository.getSession(newer)).isNotNull();
	}
}
