/*
 * When the exception-resolver-composite profile is active, registers a
 * SimpleMappingExceptionResolver with the configured default error view and an
 * ExceptionResolverComposite that delegates to the ExceptionHandler bean. It loads only when an
 * ExceptionHandler bean exists, and it is ordered before SproutExceptionResolverAutoConfiguration.
 * The application context is captured through setApplicationContext and used to fetch the handler.
 */
package brariza.sprout.spring.boot.autoconfigure.exception;

import java.io.IOException;

import brariza.sprout.foundry.exception.hanlder.ExceptionHandler;
import brariza.sprout.foundry.exception.hanlder.web.ExceptionResolverComposite;
import brariza.sprout.spring.boot.autoconfigure.SproutAutoConfigConst;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Profile;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurerAdapter;
import org.springframework.web.servlet.handler.SimpleMappingExceptionResolver;

/**
 * 설정된 ExceptionHandler 빈을 주입받아 ExceptionResolverComposite 생성
 * 
 * SimpleMappingExceptionResolver Bean을 추가로 생성한다.
 */
@Configuration
@Profile(SproutAutoConfigConst.ACTIVE_PROFILE_NAME_EXCEPTION_RESOLVER_COMPOSITE)
@ConditionalOnBean(ExceptionHandler.class)
@EnableConfigurationProperties(SproutExceptionProperties.class)
@AutoConfigureBefore(SproutExceptionResolverAutoConfiguration.class)
@Description("for Integration with other HandlerExceptionResolver. ex) Default ExceptionResolver, Customized ExceptionResolver")
public class SproutExceptionResolverCompositeAutoConfiguration extends WebMvcConfigurerAdapter
		implements ApplicationContextAware {

	private static final Log logger = LogFactory.getLog(SproutExceptionResolverCompositeAutoConfiguration.class);

	/**
	 * Not autowired: it is set only by setApplicationContext and stays null if the context is not
	 * a ConfigurableApplicationContext.
	 */
	private ConfigurableApplicationContext applicationContext;

	@Autowired
	private SproutExceptionProperties exceptionProperties;

	/**
	 * SimpleMappingExceptionResolver에 대한 설정
	 * 
	 * <p>
	 * SimpleMappingExceptionResolver DefaultViewName을 지정한다
	 * 지정하지 않은 경우 Exception에 매핑되는 ViewName이 없다면 오류페이지를 호출하지 않는다.
	 * </p>
	 * 
	 * 
	 * @return SimpleMappingExceptionResolver Bean
	 */
	@Bean
	public SimpleMappingExceptionResolver simpleMappingExceptionResolver() {
		// This method has no missing-bean condition, so this resolver is registered whenever the
		// configuration is active, alongside any user-defined one.
		SimpleMappingExceptionResolver simpleMappingExceptionResolver = new SimpleMappingExceptionResolver();
		simpleMappingExceptionResolver.setDefaultErrorView(exceptionProperties.getDefaultViewName());

		logger.info("====== Creating Bean: " + simpleMappingExceptionResolver.getClass().toString());
		logger.info("====== DefaultViewName for SimpleMappingExceptionResolver: " + exceptionProperties.getDefaultViewName());

		return simpleMappingExceptionResolver;
	}

	/**
	 * ExceptionResolverComposite 에 대한 설정 <p> ExceptionHandler 를 주입</p>
	 * 
	 * @return ExceptionResolverComposite Bean
	 * @throws IOException
	 */
	@Bean
	@ConditionalOnMissingBean
	public ExceptionResolverComposite exceptionResolver() throws IOException {
		ExceptionResolverComposite exceptionResolver = new ExceptionResolverComposite();
		// A lookup by type requires exactly one ExceptionHandler bean; if there are two or more,
		// getBean throws.
		exceptionResolver.setExceptionHandler(applicationContext.getBean(ExceptionHandler.class));
		
		logger.info("====== Creating Bean: " + exceptionResolver.getClass().toString());
		// Fetches the handler a second time only to log its toString.
		logger.info("====== ExceptionHandler for ExceptionResolver: " + applicationContext.getBean(ExceptionHandler.class).toString());

		return exceptionResolver;
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		// The guard keeps the field typed as ConfigurableApplicationContext; other context types
		// are ignored.
		if (applicationContext instanceof ConfigurableApplicationContext) {
			this.applicationContext = (ConfigurableApplicationContext) applicationContext;
		}
	}
}
