package brariza.sprout.spring.boot.autoconfigure.session;

import java.security.Principal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.session.SessionInformation;
import org.springframework.security.core.session.SessionRegistry;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.session.ExpiringSession;
import org.springframework.session.FindByIndexNameSessionRepository;
import org.springframework.session.Session;
import org.springframework.session.SessionRepository;

/**
 * Spring Session {@code FindByIndexNameSessionRepository}를 이용하며,
 * Spring Security의 SessionRegistry를 구현한 클래스
 * <p>
 * Sring security에서 Redis를 활용한 세션을 관리에 사용된다.
 * </p>
 * <p>
 * 주의: 이 클래스는 redis의 세션에 대한 관리자 역할을 하게 되며, 가능한 속도를 위해서 domain object로 매핑되지 안고 있다.
 * 이를 필요로 한다면, 애플리케이션에서 session sevice를 통해서 이를 변환하는 별도의 클래스를 만들어야 한다.
 * </p>
 * <p>
 * 세션을 세션ID 목록으로부터 가져올 수 있지만, 그렇게 하는 것은 성능에 문제가 될 수 있다(해당 사용자의 세션이 아주 많을 경우).
 * </p>
 *
 * @see <a href="http://docs.spring.io/spring-session/docs/current/reference/html5/">Spring Session Reference</a>
 * @see FindByIndexNameSessionRepository
 */
public class RedisSessionRegistry implements SessionRegistry {

    private static final Log logger = LogFactory.getLog(RedisSessionRegistry.class);

    /**
     * Typed as SessionRepository, but the constructor accepts only a
     * FindByIndexNameSessionRepository. The cast in getAllSessions therefore always holds.
     */
    private final SessionRepository<ExpiringSession> sessionRepository;

    private static final String SPRING_SECURITY_CONTEXT = "SPRING_SECURITY_CONTEXT";

    @Autowired
    private ApplicationContext applicationContext;

    /**
     * Spring Session의 {@code sessionRepository} 기본 생성자
     *
     * @param sessionRepository the {@link FindByIndexNameSessionRepository} 구현체
     */
    @SuppressWarnings("unchecked")
    @Autowired
    public RedisSessionRegistry(final FindByIndexNameSessionRepository<ExpiringSession> sessionRepository) {
        this.sessionRepository = sessionRepository;
    }

    /**
     * 사용자의 세션 정보를 {@code List<SessionInformation>}으로 리턴
     * <p>
     * 사용자가 여러개의 세션을 보유할 수 있으며, 여기서는 사용자의 세션 정보를 리턴한다.
     * 만료된 세션은 {@code includeExpiredSessions}가 true일 때만 포함된다.
     * </p>
     *
     * @param principal              조회 세션의 principal
     * @param includeExpiredSessions 만료된 세션을 포함할 것인지 여부
     * @return principal의 세션 정보
     * @see SessionInformation
     */
    @Override
    public List<SessionInformation> getAllSessions(final Object principal, final boolean includeExpiredSessions) {

        // Sessions are found through the principal-name index, under the principal's name.
        Collection<ExpiringSession> indexValue = ((FindByIndexNameSessionRepository<ExpiringSession>)sessionRepository)
            .findByIndexNameAndIndexValue(FindByIndexNameSessionRepository.PRINCIPAL_NAME_INDEX_NAME, getUserId(principal))
            .values();

        List<SessionInformation> sessionlist = new ArrayList<>();

        for (ExpiringSession sessionValue : indexValue) {

            // lastAccessedTime is in epoch milliseconds, which is what Date expects.
            SessionInformation sessionInformation =
                new SessionInformation(getPrincipal(sessionValue), sessionValue.getId(),
                    new Date(sessionValue.getLastAccessedTime()));

            if (!includeExpiredSessions && sessionInformation.isExpired()) {
                continue;
            }
            sessionlist.add(sessionInformation);
        }
        return sessionlist;
    }

    /**
     * 세션 ID에 대한 정보를 리턴
     *
     * @param sessionId the session identifier.
     * @return 세션 정보, 세션이 없으면 null
     */
    @Override
    public SessionInformation getSessionInformation(final String sessionId) {
        ExpiringSession session = sessionRepository.getSession(sessionId);
        if (session != null) {
            return new SessionInformation(getPrincipal(session), session.getId(),
                new Date(session.getLastAccessedTime()));
        }
        return null;
    }

    /**
     * 세션으로부터 Principal(접속자, userId ..) 정보를 추출
     *
     * @param session redis expiring session
     * @return principal
     */
    private static Object getPrincipal(Session session) {
        // The principal-name index attribute is checked first, then the stored security context's
        // authentication name. The result is never null, because SessionInformation rejects a null
        // principal.
        String principalName = session.getAttribute(FindByIndexNameSessionRepository.PRINCIPAL_NAME_INDEX_NAME);
        if (principalName != null) {
            return principalName;
        }

        // This is the attribute key under which Spring Security stores the SecurityContext in the
        // session.
        SecurityContext securityContext = session.getAttribute(SPRING_SECURITY_CONTEXT);
        if (securityContext != null && securityContext.getAuthentication() != null) {
            return securityContext.getAuthentication().getName();
        }

        return "";
    }

    /**
     * get the userId of an object
     *
     * @param principal the principal
     * @return the username of a {@link UserDetails}, the name of a {@link Principal}, else the
     *         principal as a string, or an empty string when it is null
     */
    private String getUserId(Object principal) {
        String userId = "";
        if (principal instanceof UserDetails) {
            userId = ((UserDetails)principal).getUsername();
        } else if (principal instanceof Principal) {
            userId = ((Principal)principal).getName();
        } else if (principal != null) {
            userId = principal.toString();
        }
        return userId;
    }

    /**
     * 현재 등록된 세션의 모든 사용자 정보를 리턴한다.
     *
     * @return the list of principals
     * @throws UnsupportedOperationException if not supported by this
     *                                       session repository
     */
    @Override
    public List<Object> getAllPrincipals() {
        // Always throws. Callers that need every principal cannot use this registry.
        throw new UnsupportedOperationException();
    }

    /**
     * 특정 세션에 대해 every-request 업데이트 마지막 시간을 현재 시간으로 설정
     */
    @Override
    public void refreshLastRequest(final String sessionId) {
        // Changing the session object alone does not reach the store. The save call persists the
        // new access time.
        ExpiringSession session = sessionRepository.getSession(sessionId);
        session.setLastAccessedTime(System.currentTimeMillis());
        sessionRepository.save(session);
    }

    /**
     * 새로운 세션 등록, 하지만 Spring Session이 세션 정보를 생성하기 때문에 아무것도 하지 않는다.
     */
    @Override
    public void registerNewSession(final String sessionId, final Object principal) {
    }

    /**
     * 세션 아이디에 해당하는 정보를 삭제
     */
    @Override
    public void removeSessionInformation(final String sessionId) {
        // Deletes the whole stored session, not just registry data, so the user is logged out of
        // it.
        sessionRepository.delete(sessionId);
    }
}
