/*
 * Sets up Tiles rendering when Tiles is on the classpath, after the Sprout web MVC configuration.
 * A TilesConfigurer loads the definition files listed in sprout.tiles.path. Two
 * UrlBasedViewResolvers render TilesView using prefixes and suffixes from SproutWebMvcProperties.
 * A ContentNegotiatingViewResolver named "viewResolver" then gathers every UrlBasedViewResolver
 * bean, sorts them by order, and adds a JSON default view. It collects them through the
 * ApplicationContext that Spring hands to setApplicationContext, so that callback must run before
 * viewResolver is built.
 */
package brariza.sprout.spring.boot.autoconfigure.tiles;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import brariza.sprout.spring.boot.autoconfigure.webmvc.SproutWebMvcAutoConfiguration;
import brariza.sprout.spring.boot.autoconfigure.webmvc.SproutWebMvcProperties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tiles.startup.TilesInitializer;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.OrderComparator;
import org.springframework.core.Ordered;
import org.springframework.util.StringUtils;
import org.springframework.web.accept.ContentNegotiationManager;
import org.springframework.web.servlet.View;
import org.springframework.web.servlet.ViewResolver;
import org.springframework.web.servlet.view.ContentNegotiatingViewResolver;
import org.springframework.web.servlet.view.UrlBasedViewResolver;
import org.springframework.web.servlet.view.json.MappingJackson2JsonView;
import org.springframework.web.servlet.view.tiles3.SpringBeanPreparerFactory;
import org.springframework.web.servlet.view.tiles3.TilesConfigurer;
import org.springframework.web.servlet.view.tiles3.TilesView;

/**
 * Tiles를 사용하기 위한 자동 설정
 * 설정값을 통한 Tiles 설정정보를 제공하며, JSP와 Tiles와를 병렬로 사용하기 위한 설정값을 자동적으로 처리함
 * 
 */
@Configuration
@ConditionalOnClass (TilesInitializer.class)
@AutoConfigureAfter (SproutWebMvcAutoConfiguration.class)
@EnableConfigurationProperties ({ SproutTilesProperties.class, SproutWebMvcProperties.class })
public class SproutTilesAutoConfiguration implements ApplicationContextAware {
	private static final Log logger = LogFactory.getLog(SproutTilesAutoConfiguration.class);

	// Filled in by setApplicationContext and read only in viewResolver to look up resolver beans.
	private ApplicationContext applicationContext;
	
	// Supplies the do and frag prefixes and suffixes for the two Tiles resolvers.
	@Autowired
	private SproutWebMvcProperties sproutWebMvcProperties;
	
	// Supplies the definition path read by tilesConfigurer.
	@Autowired
	private SproutTilesProperties sproutTilesProperties; 
	
	// Created only when no other TilesConfigurer bean exists and sprout.tiles.path is set in the
	// environment; the field default in SproutTilesProperties does not satisfy this condition by
	// itself.
	@Bean
	@ConditionalOnMissingBean
	@ConditionalOnProperty(prefix = "sprout.tiles", value = "path")
	public TilesConfigurer tilesConfigurer() {
		TilesConfigurer configurer = new TilesConfigurer();
		// All whitespace is removed first, then the string is split on commas, so "a.xml, b.xml"
		// becomes ["a.xml", "b.xml"]; whitespace inside a path is removed as well.
		configurer.setDefinitions(StringUtils.commaDelimitedListToStringArray(StringUtils.trimAllWhitespace(sproutTilesProperties.getPath())));
		logger.info("====== Set the Tiles Configuration File Location.");
		
		if (SpringBeanPreparerFactory.class != null) {
			logger.info("====== Set the SpringBeanPreparerFactory ");
			// Makes Tiles obtain view preparers as Spring beans, so preparers can receive injected
			// dependencies.
			configurer.setPreparerFactoryClass(SpringBeanPreparerFactory.class);
		}
		
		return configurer;
	}
	
	// Full-page Tiles resolver; no condition is applied, so it is registered whenever this
	// configuration applies.
	@Bean
	public UrlBasedViewResolver doView() {
		UrlBasedViewResolver doView = new UrlBasedViewResolver();
		doView.setViewClass(TilesView.class);
		doView.setPrefix(sproutWebMvcProperties.getDoPrefix());
		doView.setSuffix(sproutWebMvcProperties.getDoSuffix());
		// HIGHEST_PRECEDENCE is the smallest int, so this resolver sorts ahead of fragView in
		// viewResolver's list.
		doView.setOrder(Ordered.HIGHEST_PRECEDENCE);
		return doView;
	}

	// Resolves fragment views; it is skipped when a bean named "fragView" already exists.
	@Bean(name = "fragView")
	@ConditionalOnMissingBean (name = "fragView") 
	public UrlBasedViewResolver fragView() {
		UrlBasedViewResolver fragView = new UrlBasedViewResolver();
		fragView.setViewClass(TilesView.class); 
		fragView.setPrefix(sproutWebMvcProperties.getFragPrefix());
		fragView.setSuffix(sproutWebMvcProperties.getFragSuffix());
		fragView.setContentType("application/plain");
		// Ten above HIGHEST_PRECEDENCE, so it is tried after doView but before resolvers with
		// ordinary order values.
		fragView.setOrder(Ordered.HIGHEST_PRECEDENCE + 10);
		return fragView;
	}
	
	// Builds only when some ViewResolver bean is present; the bean name "viewResolver" is the same
	// one SproutWebMvcAutoConfiguration uses.
	@Bean(name = "viewResolver")
	@ConditionalOnBean (ViewResolver.class)
	public ContentNegotiatingViewResolver viewResolver(BeanFactory beanFactory) {
        ContentNegotiatingViewResolver resolver = new ContentNegotiatingViewResolver();
        // getBean throws when no single ContentNegotiationManager bean exists, which stops this
        // bean from being created.
        resolver.setContentNegotiationManager(beanFactory.getBean(ContentNegotiationManager.class));
        // InternalResourceViewResolver extends UrlBasedViewResolver, so JSP resolvers are gathered
        // here together with the Tiles ones.
        Map<String, UrlBasedViewResolver> viewResolvers = applicationContext.getBeansOfType(UrlBasedViewResolver.class);
        List<ViewResolver> viewResolverList = new ArrayList<ViewResolver>(viewResolvers.values());
        // OrderComparator puts lower order values first; for example, doView (Integer.MIN_VALUE)
        // comes before fragView (Integer.MIN_VALUE + 10).
        OrderComparator.sort(viewResolverList);
        resolver.setViewResolvers(viewResolverList);

        if ( logger.isDebugEnabled() ) {
            logger.debug("====== ViewResolver List in ContentNegotiatingViewResolver ======");
            for( ViewResolver viewResolver : viewResolverList ) {
                logger.debug("ViewResolver: " + viewResolver.getClass());
            }
            logger.debug("=================================================================");
        }
        List<View> defaultViewList = new ArrayList<View>();
        // The JSON view is offered as a candidate for every view name, so a request that
        // negotiates application/json gets the model as JSON.
        defaultViewList.add(new MappingJackson2JsonView());
        resolver.setDefaultViews(defaultViewList);

        if ( logger.isDebugEnabled() ) {
            logger.debug("====== DefaultView List in ContentNegotiatingViewResolver ======");
            for( View defaultView : defaultViewList ) {
                logger.debug("Default View: " + defaultView.getClass());
            }
            logger.debug("================================================================");
        }

        resolver.setOrder(Ordered.HIGHEST_PRECEDENCE);
        return resolver;
    }
	
	@Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        // Stored for viewResolver, which needs the whole context to find every
        // UrlBasedViewResolver.
        this.applicationContext = applicationContext;
    }
}
