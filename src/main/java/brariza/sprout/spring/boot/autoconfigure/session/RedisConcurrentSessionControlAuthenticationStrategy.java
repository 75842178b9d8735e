/*
 * Replaces the parent's handling of a user who exceeds the allowed number of sessions: it finds
 * the session with the oldest last request, marks it expired and deletes it from the registry's
 * repository. It needs a RedisSessionRegistry, since the deletion goes through that registry.
 */
package brariza.sprout.spring.boot.autoconfigure.session;

import java.util.List;

import org.springframework.security.core.session.SessionInformation;
import org.springframework.security.core.session.SessionRegistry;
import org.springframework.security.web.authentication.session.ConcurrentSessionControlAuthenticationStrategy;
import org.springframework.security.web.authentication.session.SessionAuthenticationException;

/**
 * Session을 관리 하는 {@code RedisSessionRegistry}를 이용하여, 중복 로그인 시
 * 가장 최근에 사용하지 않은 세션을 만료시키고 삭제 한다.
 */
public class RedisConcurrentSessionControlAuthenticationStrategy extends ConcurrentSessionControlAuthenticationStrategy {

    private RedisSessionRegistry sessionRegistry;

    public RedisConcurrentSessionControlAuthenticationStrategy(SessionRegistry sessionRegistry) {
        super(sessionRegistry);
        // The cast makes construction fail with ClassCastException for any other SessionRegistry
        // implementation.
        this.sessionRegistry = (RedisSessionRegistry)sessionRegistry;
    }

    @Override
    protected void allowableSessionsExceeded(List<SessionInformation> sessions, int allowableSessions,
        SessionRegistry registry) throws SessionAuthenticationException {
        SessionInformation leastRecentlyUsed = null;
        // The strict before() keeps the earlier entry on ties: last requests of 300, 100 and 100
        // ms select the second session.
        for (SessionInformation session : sessions) {
            if ((leastRecentlyUsed == null) || session.getLastRequest().before(leastRecentlyUsed.getLastRequest())) {
                leastRecentlyUsed = session;
            }
        }
        leastRecentlyUsed.expireNow();
        // The registry builds fresh SessionInformation objects on each call, so expireNow only
        // flags this copy; deleting by id is what ends the stored session.
        this.sessionRegistry.removeSessionInformation(leastRecentlyUsed.getSessionId());
    }
}
