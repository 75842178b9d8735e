/*
 * Registers an ExceptionResolverComposite under the bean name exceptionResolver and wires it to
 * whichever ExceptionHandler bean exists. The class is only processed when such a handler bean is
 * present. It is ordered after SproutExceptionHandlerAutoConfiguration so that the handler bean
 * defined there is already registered when that condition is checked.
 */
package brariza.sprout.spring.boot.autoconfigure.exception;

import brariza.sprout.foundry.exception.hanlder.ExceptionHandler;
import brariza.sprout.foundry.exception.hanlder.web.ExceptionResolverComposite;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * ExceptionHandler 빈이 있을 때 ExceptionResolverComposite(exceptionResolver) 생성
 * 
 * exception-resolver-composite 프로파일의 설정이 먼저 처리되어, 그 설정이 있으면 이 설정은 빈을 만들지 않는다.
 */
@Configuration
@ConditionalOnBean(ExceptionHandler.class)
@AutoConfigureAfter(SproutExceptionHandlerAutoConfiguration.class)
public class SproutExceptionResolverAutoConfiguration {

	private static final Log logger = LogFactory.getLog(SproutExceptionResolverAutoConfiguration.class);

	@Bean
	@ConditionalOnMissingBean
	public ExceptionResolverComposite exceptionResolver(ExceptionHandler exceptionHandler) {
		ExceptionResolverComposite exceptionResolver = new ExceptionResolverComposite();
		exceptionResolver.setExceptionHandler(exceptionHandler);

		logger.info("====== Creating Bean: " + exceptionResolver.getClass().toString());

		return exceptionResolver;
	}
}
