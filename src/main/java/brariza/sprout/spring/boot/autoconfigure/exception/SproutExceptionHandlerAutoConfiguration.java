/*
 * Builds the DefaultExceptionHandler bean by wiring in the MessageSource and the resolver,
 * translator and tracer lists that the three companion configurations collect from the context.
 * The class loads only when MessageSource, ExceptionCodeResolver, ExceptionTranslator and
 * ExceptionTracer beans all exist and no ExceptionHandler is defined. The code-resolver and tracer
 * configurations are ordered before it, so their default beans can satisfy those conditions.
 */
package brariza.sprout.spring.boot.autoconfigure.exception;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import brariza.sprout.foundry.exception.hanlder.ExceptionCodeResolver;
import brariza.sprout.foundry.exception.hanlder.ExceptionHandler;
import brariza.sprout.foundry.exception.hanlder.ExceptionTracer;
import brariza.sprout.foundry.exception.hanlder.ExceptionTranslator;
import brariza.sprout.foundry.exception.hanlder.impl.DefaultExceptionHandler;
import brariza.sprout.spring.boot.autoconfigure.SproutAutoConfigConst;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * ExceptionHandler 
 * 
 * DefaultExceptionCodeResolver, DefaultExceptionTranslator, DefaultExceptionLogTracer
 * MessageSource를 설정하여 ExceptionHandler 빈을 생성한다.
 * 
 * AutoConfiguration파일을 별도로 두어 의존관계에 대한 적용을 가변적으로 수행하도록 함
 * 생성자를 통해서 Bean을 주입하지 않음(필요한 Bean만 주입받을 수 있도록)
 *
 */

@Configuration
@ConditionalOnBean({org.springframework.context.MessageSource.class,
	ExceptionCodeResolver.class, ExceptionTranslator.class, ExceptionTracer.class})
@ConditionalOnMissingBean(ExceptionHandler.class)
public class SproutExceptionHandlerAutoConfiguration implements ApplicationContextAware{

	private static final Log logger = LogFactory.getLog(SproutExceptionHandlerAutoConfiguration.class);

	@Autowired
	private ApplicationContext applicationContext;

	// The companion configurations are injected so their find methods can collect the matching
	// beans; the code-resolver and tracer versions return an empty list when they hold no context.
	@Autowired
	private SproutExceptionCodeResolverConfiguration exceptionCodeResolverConfiguration;

	@Autowired
	private SproutExceptionTracerConfiguration exceptionTracerConfiguration;

	@Autowired
	private SproutExceptionTranslatorConfiguration exceptionTranslatorConfiguration;

	
	/**
	 * ExceptionHandler Bean에 대한 설정
	 * 
	 * <p>Exception Message를 위한 MessageSource를 주입</p>
	 * <p>ExceptionCodeResolver List를 주입</p>
	 * <p>ExceptionTracer List를 주입</p>
	 * <p>ExceptionTranslator List를 주입</p>
	 * 
	 * <p>각각의  Bean이 존재하지 않으면 List형태의 Bean은 '비어있는 컬렉션'을 반환하도록 함</p>
	 * 
	 * @return ExceptionHandler Bean
	 * @throws IOException
	 */
	@Bean
	@ConditionalOnMissingBean
	public DefaultExceptionHandler exceptionHandler() throws IOException {
		DefaultExceptionHandler exceptionHandler = new DefaultExceptionHandler();
		// CodeResolver
		List<ExceptionCodeResolver> exceptionCodeResolverList = new ArrayList<ExceptionCodeResolver>();
		// Each list is a fresh ArrayList filled from the find result, so the handler does not hold
		// the list the companion returned, which is immutable when empty.
		exceptionCodeResolverList.addAll(exceptionCodeResolverConfiguration.findExceptionCodeReoslvers());	
		// Translator
		List<ExceptionTranslator> exceptionTranslatorList = new ArrayList<ExceptionTranslator>();
		exceptionTranslatorList.addAll(exceptionTranslatorConfiguration.findExceptionTranslator());	
		// Tracer
		List<ExceptionTracer> exceptionTracerList = new ArrayList<ExceptionTracer>();
		exceptionTracerList.addAll(exceptionTracerConfiguration.findExceptionTracer());
		// MessageSource
		exceptionHandler.setMessageSource(applicationContext.getBean(SproutAutoConfigConst.MESSAGE_SOURCE,org.springframework.context.MessageSource.class));
		exceptionHandler.setExceptionCodeResolvers(exceptionCodeResolverList);
		exceptionHandler.setExceptionTranslators(exceptionTranslatorList);
		exceptionHandler.setExceptionTracers(exceptionTracerList);

		logger.info("====== Creating Bean: " + exceptionHandler.getClass().toString());

		return exceptionHandler;
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		// Stores the context as given, with no type check, because only getBean from the plain
		// interface is needed here.
		this.applicationContext = applicationContext;
	}



}
