/*
 * Registers a default exception log tracer and gathers every ExceptionTracer bean for the
 * exception handler configuration, which is ordered after this class and calls
 * findExceptionTracer. The tracer's stack-trace printing follows the sprout.exception properties,
 * and the list lookup depends on the context captured here.
 */
package brariza.sprout.spring.boot.autoconfigure.exception;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import brariza.sprout.foundry.exception.hanlder.ExceptionTracer;
import brariza.sprout.foundry.exception.hanlder.impl.DefaultExceptionLogTracer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactoryUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@EnableConfigurationProperties(SproutExceptionProperties.class)
@AutoConfigureBefore(SproutExceptionHandlerAutoConfiguration.class)
public class SproutExceptionTracerConfiguration implements ApplicationContextAware{

	private static final Log logger = LogFactory.getLog(SproutExceptionTracerConfiguration.class);

	/**
	 * Also set by setApplicationContext, which replaces it only for a configurable context,
	 * because getBeans needs getBeanFactory.
	 */
	@Autowired
	private ConfigurableApplicationContext applicationContext;

	@Autowired
	private SproutExceptionProperties exceptionProperties;

	/**
	 * 기본 ExceptionTracer 빈을 생성
	 * 
	 * @return DefaultExceptionLogTracer Bean
	 */
	@Bean
	@ConditionalOnMissingBean
	public DefaultExceptionLogTracer defaultExceptionLogTracer(){
		// This bean is skipped when a DefaultExceptionLogTracer bean already exists.
		DefaultExceptionLogTracer defaultExceptionLogTracer = new DefaultExceptionLogTracer();

		// Only a true value is passed on; false leaves the tracer's own default for stack-trace
		// printing.
		if(exceptionProperties.isPrintStackTrace()){
			defaultExceptionLogTracer.setPrintStackTrace(exceptionProperties.isPrintStackTrace());
		}

		logger.info("====== Creating Bean: " + defaultExceptionLogTracer.getClass().toString());

		if(logger.isDebugEnabled()){
			logger.debug("====== Properties for Created Bean");
			logger.debug("====== PrintStackTrace: " + exceptionProperties.isPrintStackTrace());			
		}

		return defaultExceptionLogTracer;
	}
	

	/**
	 * Returns all ExceptionTracer beans from this context and its ancestors as a new mutable list,
	 * or an immutable empty list when no context was captured. For example, one local tracer and
	 * one parent tracer under a different name give two entries.
	 */
	public List<ExceptionTracer> findExceptionTracer(){
		List<ExceptionTracer> exceptionTracerList = new ArrayList<ExceptionTracer>();
		if(applicationContext == null){
			logger.info("ExceptionLogTracer List is null.");
			return Collections.emptyList();
		}

		exceptionTracerList.addAll(getBeans(ExceptionTracer.class));

		if(logger.isDebugEnabled()){
			logger.debug("====== Find Total ExceptionTracer: " + exceptionTracerList.size());
			
			for(ExceptionTracer exceptionTracer : exceptionTracerList){
				logger.debug("====== Find ExceptionTracer: " + exceptionTracer.getClass().toString());
			}
		}

		return exceptionTracerList;

	}

	/**
	 * The result is the values of a map keyed by bean name, so a local bean hides an ancestor bean
	 * of the same name.
	 */
	private <T> Collection<T> getBeans(Class<T> type) {
		return BeanFactoryUtils.beansOfTypeIncludingAncestors(applicationContext.getBeanFactory(), type).values();

	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		if(applicationContext instanceof ConfigurableApplicationContext){
			this.applicationContext = (ConfigurableApplicationContext) applicationContext;
		}
	}

	
}
