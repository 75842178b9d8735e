/*
 * Registers a ModelAndViewExceptionTranslator bean built from SproutExceptionProperties, unless
 * the context already has one, and offers findExceptionTranslator to collect every
 * ExceptionTranslator bean from the context and its ancestors. Spring hands the context in through
 * setApplicationContext, but the context is kept only when it is a ConfigurableApplicationContext,
 * because its bean factory is needed for the lookup. Until such a context has been set,
 * findExceptionTranslator returns an empty list. The class is ordered before
 * SproutExceptionHandlerAutoConfiguration, so the translator bean exists before that configuration
 * runs.
 */
package brariza.sprout.spring.boot.autoconfigure.exception;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import brariza.sprout.foundry.exception.hanlder.ExceptionTranslator;
import brariza.sprout.foundry.exception.hanlder.web.ModelAndViewExceptionTranslator;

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
public class SproutExceptionTranslatorConfiguration implements ApplicationContextAware {
    private static final Log logger = LogFactory.getLog(SproutExceptionTranslatorConfiguration.class);

    /**
     * Stays null when the context given to setApplicationContext is not configurable;
     * findExceptionTranslator checks for null before getBeans dereferences it.
     */
    private ConfigurableApplicationContext applicationContext;

    @Autowired
    private SproutExceptionProperties exceptionProperties;

    @Bean
    @ConditionalOnMissingBean
    public ModelAndViewExceptionTranslator MVCExceptionTranslator() {

        ModelAndViewExceptionTranslator mvcExceptionTranslator = new ModelAndViewExceptionTranslator();

        // A null view name leaves the translator's own default in place instead of overwriting it
        // with null.
        if (exceptionProperties.getDefaultViewName() != null) {
            mvcExceptionTranslator.setDefaultViewName(exceptionProperties.getDefaultViewName());
        }

        // Only a true value is passed on, so a false property never changes whatever default the
        // translator already has.
        if (exceptionProperties.isSupportOldVersion()) {
            mvcExceptionTranslator.setSupportOldVersion(exceptionProperties.isSupportOldVersion());
        }

        logger.info("====== Creating Bean: " + mvcExceptionTranslator.getClass().toString());

        if (logger.isDebugEnabled()) {
            logger.debug("====== Properties for Created Bean");
            logger.debug("====== DefaultViewName: " + exceptionProperties.getDefaultViewName());
        }

        return mvcExceptionTranslator;
    }

    /**
     * On success this returns a new mutable ArrayList, but when no context is set it returns
     * Collections.emptyList(), which throws on add, so callers must not modify the result.
     */
    public List<ExceptionTranslator> findExceptionTranslator() {

        List<ExceptionTranslator> exceptionTranslatorList = new ArrayList<ExceptionTranslator>();

        if (this.applicationContext == null) {
            logger.info("ExceptionTranslator List is null.");
            return Collections.<ExceptionTranslator> emptyList();
        }

        exceptionTranslatorList.addAll(getBeans(ExceptionTranslator.class));

        if (logger.isDebugEnabled()) {
            logger.debug("====== Find Total ExceptionTranslator: " + exceptionTranslatorList.size());
            for (ExceptionTranslator exceptionTranslator : exceptionTranslatorList) {
                logger.debug("====== Find ExceptionTranslator: " + exceptionTranslator.getClass().toString());
            }
        }

        return exceptionTranslatorList;
    }

    /**
     * Returns the beans of given type.
     * 
     * @param type
     *            type of the bean
     * @return the collection of beans with given type
     */
    private <T> Collection<T> getBeans(Class<T> type) {
        // beansOfTypeIncludingAncestors also searches parent bean factories, and a bean in this
        // factory hides a same-named bean in an ancestor, so each bean name contributes one
        // instance.
        return BeanFactoryUtils.beansOfTypeIncludingAncestors(applicationContext.getBeanFactory(), type).values();
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        // Other context types are ignored silently, and the field then stays null.
        if (applicationContext instanceof ConfigurableApplicationContext) {
            this.applicationContext = (ConfigurableApplicationContext) applicationContext;
        }
    }
}
