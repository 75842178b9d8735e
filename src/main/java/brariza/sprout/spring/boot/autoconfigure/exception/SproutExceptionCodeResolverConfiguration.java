/*
 * Registers the exception code resolvers and gathers every ExceptionCodeResolver bean for the
 * exception handler configuration, which is ordered after this class. A default resolver is
 * created unless a bean of its type already exists. A properties-backed resolver is added only
 * when sprout.exception.location is set; it reads the file through a PropertiesFactoryBean
 * registered as exceptionPropertiesFactoryBean. The handler configuration calls
 * findExceptionCodeReoslvers, which depends on the application context captured here.
 */
package brariza.sprout.spring.boot.autoconfigure.exception;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import brariza.sprout.foundry.exception.hanlder.ExceptionCodeResolver;
import brariza.sprout.foundry.exception.hanlder.impl.DefaultExceptionCodeResolver;
import brariza.sprout.foundry.exception.hanlder.impl.PropertyExceptionCodeResolver;
import brariza.sprout.spring.boot.autoconfigure.SproutAutoConfigConst;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.PropertiesFactoryBean;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@EnableConfigurationProperties(SproutExceptionProperties.class)
@AutoConfigureBefore(SproutExceptionHandlerAutoConfiguration.class)
public class SproutExceptionCodeResolverConfiguration implements ApplicationContextAware{

	private static final Log logger = LogFactory.getLog(SproutExceptionCodeResolverConfiguration.class);

	@Autowired
	private ConfigurableApplicationContext applicationContext;

	@Autowired
	private SproutExceptionProperties exceptionProperties;
	
	/**
	 * 기본 ExceptionCodeResolver 빈을 생성
	 * 
	 * @return DefaultExceptionCodeResolver Bean
	 */
	@Bean
	@ConditionalOnMissingBean
	public DefaultExceptionCodeResolver defaultExceptionCodeResolver(){
		DefaultExceptionCodeResolver defaultExceptionCodeResolver = new DefaultExceptionCodeResolver();

		logger.info("====== Creating Bean: " + defaultExceptionCodeResolver.getClass().toString());

		return defaultExceptionCodeResolver;
	}
	
	
	/**
	 * The bean name comes from the method name, which must match EXCIPTION_PROPERTIES_FACTORY_BEAN
	 * for the resolver below to be created and to find this bean. The literal prefix here equals
	 * PREFIX_SPROUT_EXCEPTION.
	 */
	@Bean
	@ConditionalOnProperty(prefix = "sprout.exception", name = "location")
	public PropertiesFactoryBean exceptionPropertiesFactoryBean() throws IOException{
		PropertiesFactoryBean errorProperties = new PropertiesFactoryBean();
		
		errorProperties.setLocation(exceptionProperties.getLocation());

		// The setters run only for true values, so a false property leaves the factory's own
		// default untouched.
		if(exceptionProperties.isIgnoreResourceNotFound()){
			errorProperties.setIgnoreResourceNotFound(exceptionProperties.isIgnoreResourceNotFound());
		}
		
		if(exceptionProperties.isLocalOverride()){
			errorProperties.setLocalOverride(exceptionProperties.isLocalOverride());
		}
		
		logger.info("====== Creating Property Bean: " + errorProperties.getClass().toString());
		
		if(logger.isDebugEnabled()){
			logger.debug("====== Properties for Created Bean");
			logger.debug("====== IgnoreResourceNotFounde: " + exceptionProperties.isIgnoreResourceNotFound());
			logger.debug("====== LocalOverride: " + exceptionProperties.isLocalOverride());
			logger.debug("====== Location: " + exceptionProperties.getLocation());			
		}
		
		return errorProperties;

	}
	
	/**
	 * Created only if a bean named exceptionPropertiesFactoryBean exists, which requires
	 * sprout.exception.location to be set or the application to register a bean under that name.
	 */
	@Bean
	@ConditionalOnBean(name= SproutAutoConfigConst.EXCIPTION_PROPERTIES_FACTORY_BEAN)
	public PropertyExceptionCodeResolver propertyExceptionCodeResolver() throws BeansException, IOException{
		PropertyExceptionCodeResolver propertyExceptionCodeResolver = new PropertyExceptionCodeResolver();
		// The factory-bean prefix returns the factory object itself rather than its product, so
		// getObject() yields the loaded Properties.
		propertyExceptionCodeResolver.setProperties(applicationContext.getBean(BeanFactory.FACTORY_BEAN_PREFIX + SproutAutoConfigConst.EXCIPTION_PROPERTIES_FACTORY_BEAN, PropertiesFactoryBean.class).getObject());

		return propertyExceptionCodeResolver;
	}
	
	/**
	 * Returns every ExceptionCodeResolver bean in this context and its ancestor contexts as a new
	 * mutable list, or an immutable empty list when no context was captured. For example, two
	 * matching beans here and one in a parent context under a different name give a list of three.
	 */
	public List<ExceptionCodeResolver> findExceptionCodeReoslvers(){
		List<ExceptionCodeResolver> exceptionCodeResolverList = new ArrayList<ExceptionCodeResolver>();
		if(applicationContext == null){
			logger.info("ExceptionCodeResolver List is null.");
			return Collections.emptyList();
		}

		exceptionCodeResolverList.addAll(getBeans(ExceptionCodeResolver.class));

		if(logger.isDebugEnabled()){
			logger.debug("====== Find Total ExceptionCodeResolver: " + exceptionCodeResolverList.size());
			
			for(ExceptionCodeResolver exceptionCodeResolver : exceptionCodeResolverList){
				logger.debug("====== Find ExceptionCodeResolver: " + exceptionCodeResolver.getClass().toString());
			}
		}



		return exceptionCodeResolverList;

	}

	/**
	 * The result is the values of a map keyed by bean name, so a local bean hides an ancestor bean
	 * of the same name and appears only once.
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
