/*
 * Supplies a fallback IUserIdFinder bean named userIdFinder for applications without Spring
 * Security on the classpath, and only when no other IUserIdFinder bean exists. The lowest
 * auto-configuration order places this class after other auto-configurations, so a finder they or
 * the application register takes precedence.
 */
package brariza.sprout.spring.boot.autoconfigure.commons;

import brariza.sprout.foundry.commons.IUserIdFinder;
import brariza.sprout.foundry.commons.impl.UserIdFinderForNoSpringSecurity;
import brariza.sprout.spring.boot.autoconfigure.SproutAutoConfigConst;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.boot.autoconfigure.AutoConfigureOrder;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingClass;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.Ordered;

/**
 * Sprout Foundation 사용시 UserIdFinderImpl이 없을때 Bean생성
 *
 */

@Configuration
@ConditionalOnMissingClass(SproutAutoConfigConst.SPRING_ENABLE_WEB_SECURITY_CLASS)
@AutoConfigureOrder(Ordered.LOWEST_PRECEDENCE)
public class UserIdFinderAutoConfiguration {
	
	private static final Log logger = LogFactory.getLog(UserIdFinderAutoConfiguration.class);

	
	/**
	 * Just defining UserIdFinderForNotUsingSpringSecurity if not defined in developer code.
	 *
	 * @return UserIdFinderForNoSpringSecurity Bean
	 */
	@Bean(name = SproutAutoConfigConst.USER_ID_FINDER)
	@ConditionalOnMissingBean(IUserIdFinder.class)
	public IUserIdFinder userIdFinderForNotUsingSpringSecurity(){
		// Created only when no bean of the interface type exists, so any user-defined
		// IUserIdFinder suppresses this one, whatever its bean name.
		IUserIdFinder defaultUserIdFinder = new UserIdFinderForNoSpringSecurity();
		
		logger.info("====== Creating UserIdFinder Bean: " + defaultUserIdFinder.getClass().toString());
		
		return defaultUserIdFinder;
		
	}
	
}
