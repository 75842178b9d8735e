/*
 * Configures web MVC for web applications only. It registers two request filters, a session-based
 * locale resolver, and a locale-change interceptor that is added to the interceptor chain. It also
 * adds URL-to-view mappings from the sprout properties, a BeanNameViewResolver when View beans
 * exist, and a ContentNegotiatingViewResolver over the InternalResourceViewResolver beans with a
 * JSON default view. The application context is set by field injection and again by
 * setApplicationContext; addInterceptors and viewResolver read it to fetch beans.
 */
package brariza.sprout.spring.boot.autoconfigure.webmvc;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.DispatcherType;

import brariza.sprout.foundry.webmvc.filter.GuidGenerateServletFilter;
import brariza.sprout.foundry.webmvc.filter.MDCInsertingServletFilter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.boot.context.embedded.FilterRegistrationBean;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.OrderComparator;
import org.springframework.core.Ordered;
import org.springframework.web.accept.ContentNegotiationManager;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.LocaleResolver;
import org.springframework.web.servlet.View;
import org.springframework.web.servlet.ViewResolver;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.ViewControllerRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurerAdapter;
import org.springframework.web.servlet.i18n.LocaleChangeInterceptor;
import org.springframework.web.servlet.i18n.SessionLocaleResolver;
import org.springframework.web.servlet.view.BeanNameViewResolver;
import org.springframework.web.servlet.view.ContentNegotiatingViewResolver;
import org.springframework.web.servlet.view.InternalResourceViewResolver;
import org.springframework.web.servlet.view.json.MappingJackson2JsonView;

/**
 * Sprout의 Web MVC 자동 설정
 *
 */
@Configuration
@ConditionalOnWebApplication
@EnableConfigurationProperties (SproutWebMvcProperties.class)
public class SproutWebMvcAutoConfiguration extends WebMvcConfigurerAdapter implements ApplicationContextAware {
	private static final Log logger = LogFactory.getLog(SproutWebMvcAutoConfiguration.class);
	
	// Injected first, then possibly replaced in setApplicationContext; addInterceptors and
	// viewResolver use it for bean lookups.
	@Autowired
	private ApplicationContext applicationContext;
	
	@Autowired
	private SproutWebMvcProperties sproutWebMvcProperties;
	
	@Bean
	@ConditionalOnMissingBean
	public FilterRegistrationBean guidGenerateServletFilter() {
		FilterRegistrationBean registration = new FilterRegistrationBean();
		registration.setFilter(new GuidGenerateServletFilter());
		// Filters with lower order values run earlier, so this one (LOWEST_PRECEDENCE - 20) runs
		// before the MDC filter (LOWEST_PRECEDENCE - 10).
		registration.setOrder(Ordered.LOWEST_PRECEDENCE-20);
		registration.setName("guidGenerateServletFilter");
		// REQUEST only: the filter is not applied again on forward, include or error dispatches.
		registration.setDispatcherTypes(DispatcherType.REQUEST);
		return registration;
	}

	@Bean
	public FilterRegistrationBean MDCInsertingServletFilter() {
		FilterRegistrationBean registration = new FilterRegistrationBean();
		registration.setFilter(new MDCInsertingServletFilter());
		registration.setOrder(Ordered.LOWEST_PRECEDENCE-10);
		registration.setName("MDCInsertingServletFilter");
		registration.setDispatcherTypes(DispatcherType.REQUEST);
		return registration;
	}

	@Bean
	@ConditionalOnMissingBean
	public LocaleResolver localeResolver() {
		SessionLocaleResolver sessionLocaleResolver = new SessionLocaleResolver();

		// When no default locale is configured, SessionLocaleResolver falls back to the request's
		// Accept-Language locale.
		if ( sproutWebMvcProperties.getDefaultLocale() != null ) {
			sessionLocaleResolver.setDefaultLocale( sproutWebMvcProperties.getDefaultLocale() );
		}

		logger.info("====== Creating Locale Resolver: " + sessionLocaleResolver.getClass().toString());
		logger.info("====== Default Locale: " + sproutWebMvcProperties.getDefaultLocale());
		return sessionLocaleResolver;
	}

	@Bean
	@ConditionalOnMissingBean
	public LocaleChangeInterceptor localeChangeInterceptor() {
		LocaleChangeInterceptor localeChangeInterceptor = new LocaleChangeInterceptor();

		// When no name is configured, the interceptor keeps its own default parameter name,
		// "locale".
		if ( sproutWebMvcProperties.getLocaleParamName() != null ) {
			localeChangeInterceptor.setParamName( sproutWebMvcProperties.getLocaleParamName() );
		}

		logger.info("====== Creating LocaleChangeInterceptor: " + localeChangeInterceptor.getClass().toString());
		logger.info("====== LocaleChangeInterceptor for ParamName: " + sproutWebMvcProperties.getLocaleParamName());
		return localeChangeInterceptor;
	}
	
	@Override
	public void addInterceptors(InterceptorRegistry registry) {
		// Fetches the bean rather than calling localeChangeInterceptor(), so a user-defined
		// interceptor that displaced the default is the one registered; getBean fails if more than
		// one exists.
		registry.addInterceptor(applicationContext.getBean(LocaleChangeInterceptor.class));
		logger.info("====== Add Interceptor localeChangeInterceptor");
	}
	
	@Override 
    public void addViewControllers(ViewControllerRegistry registry) {
		List<SproutWebMvcProperties.View> viewList = sproutWebMvcProperties.getView(); 
		
		// A null list is only logged. An entry that fails to register is logged with its cause,
		// and the entries after it are still registered.
		try {
			for (SproutWebMvcProperties.View view : viewList) {		
				try {
					// Maps a path straight to a view name with no controller; for example,
					// viewController "/home" with viewName "home" renders view "home".
					registry.addViewController(view.getViewController()).setViewName(view.getViewName());
				}
				catch (Exception e) {
					logger.warn("View Controller not registered: " + view.getViewController(), e);
				}
			}
		}
		catch (Exception e) {
			logger.info("No View Controller");
		}
    }
	
	// Built only when at least one View bean exists; it resolves a view name to the View bean with
	// that bean name.
	@Bean
	@ConditionalOnBean (View.class) 
	public BeanNameViewResolver beanNameViewResolver() {
		BeanNameViewResolver resolver = new BeanNameViewResolver();
		// Shares HIGHEST_PRECEDENCE with the Tiles doView resolver, so their relative order is not
		// fixed by these values.
		resolver.setOrder(Ordered.HIGHEST_PRECEDENCE);
		logger.info("====== Creating Resolver: " + resolver.getClass().toString());
		return resolver;
	}
	
	// Gathers only InternalResourceViewResolver beans, unlike the Tiles configuration's resolver
	// of the same bean name, which gathers every UrlBasedViewResolver.
	@Bean(name = "viewResolver")
	@ConditionalOnBean (ViewResolver.class) 
    public ContentNegotiatingViewResolver viewResolver(BeanFactory beanFactory) {
        ContentNegotiatingViewResolver resolver = new ContentNegotiatingViewResolver();
        resolver.setContentNegotiationManager(beanFactory.getBean(ContentNegotiationManager.class));

        Map<String, InternalResourceViewResolver> viewResolvers = applicationContext.getBeansOfType(InternalResourceViewResolver.class);
        List<ViewResolver> viewResolverList = new ArrayList<ViewResolver>(viewResolvers.values());
        // Sorted ascending by order value, so the resolver with the smallest value is consulted
        // first.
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
        defaultViewList.add(new MappingJackson2JsonView());
        resolver.setDefaultViews(defaultViewList);

        if ( logger.isDebugEnabled() ) {
            logger.debug("====== DefaultView List in ContentNegotiatingViewResolver ======");
            for( View defaultView : defaultViewList ) {
                logger.debug("Default View: " + defaultView.getClass());
            }
            logger.debug("================================================================");
        }

        // HIGHEST_PRECEDENCE + 10 places this after any resolver ordered at HIGHEST_PRECEDENCE,
        // such as beanNameViewResolver.
        resolver.setOrder(Ordered.HIGHEST_PRECEDENCE + 10);
        return resolver;
    }
	
	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		// Field injection has already filled the field; it is replaced only when the context is
		// configurable, otherwise the injected context stays.
		if (applicationContext instanceof ConfigurableApplicationContext) {
			this.applicationContext = applicationContext;
		}
	}
}
