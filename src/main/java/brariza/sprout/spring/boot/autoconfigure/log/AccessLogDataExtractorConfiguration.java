/*
 * Builds the default access-log data extractor and gives it the single IUserIdFinder bean from the
 * context. The class is ordered before AccessLogManagerAutoConfiguration, so the bean named
 * defaultLogDataExtractor already exists when that class autowires it by qualifier. An application
 * bean with that name replaces this one.
 */
package brariza.sprout.spring.boot.autoconfigure.log;

import brariza.sprout.foundry.commons.IUserIdFinder;
import brariza.sprout.foundry.log.accesslog.old.AccessLogDataExtractorForOldBcm;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@AutoConfigureBefore(AccessLogManagerAutoConfiguration.class)
public class AccessLogDataExtractorConfiguration
		implements ApplicationContextAware {

	@Autowired
	private ApplicationContext applicationContext;

	@Bean
	@ConditionalOnMissingBean(name = "defaultLogDataExtractor")
	public AccessLogDataExtractorForOldBcm defaultLogDataExtractor() {

		AccessLogDataExtractorForOldBcm accessLogDataExtractor = new AccessLogDataExtractorForOldBcm();
		// getBean by type fails startup when there is no IUserIdFinder bean or more than one.
		accessLogDataExtractor.setUserIdFinder(
				applicationContext.getBean(IUserIdFinder.class));
		return accessLogDataExtractor;

	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		// Assigns the same field that field injection fills.
		this.applicationContext = applicationContext;
	}

}
