/*
 * Builds a file-backed message source from the sprout.message.resource properties and can give it
 * a database-backed parent. The nested configuration creates that parent only when
 * sprout.message.datasource.enabled is true and a bean named dataSourceForSprout exists.
 * messageSource() copies each set property onto the new source. It then looks up the bean named
 * messageSourceForDb and attaches it as parent if it is registered. The ApplicationContext each
 * class holds is what these getBean lookups use.
 */
package brariza.sprout.spring.boot.autoconfigure.resourcebundle;

import javax.sql.DataSource;

import brariza.sprout.foundry.resourcebundle.message.DBReloadableResourceBundleMessageSource;
import brariza.sprout.foundry.resourcebundle.message.ReloadableResourceBundleMessageSource;
import brariza.sprout.spring.boot.autoconfigure.jdbc.SproutDataSourceAutoConfiguration;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.util.StringUtils;

/**
 * MessageSource Bean 정의
 * <p>
 * 접두어가 {@code sprout.message.resource}인 프로퍼티를 읽는다.
 * </p>
 * <p>
 * 접두어가 {@code sprout.message.datasource}인 프로퍼티를 읽는다.
 * </p>
 *
 * @see ReloadableResourceBundleMessageSource
 * @see DBReloadableResourceBundleMessageSource
 * @see MessageSourceProperties
 */
@Configuration
@EnableConfigurationProperties(MessageSourceProperties.class)
@AutoConfigureBefore(MessageSourceAccessorAutoConfiguration.class)
@AutoConfigureAfter(SproutDataSourceAutoConfiguration.class)
@ConditionalOnProperty(prefix = "sprout.message.resource", name = "basename")
public class MessageSourceAutoConfiguration implements ApplicationContextAware {

    private static final Log logger = LogFactory.getLog(MessageSourceAutoConfiguration.class);

    /**
     * Set both by field injection and by setApplicationContext to the owning context, which the
     * parent lookup and the DataSource lookup read.
     */
    @Autowired
    private ApplicationContext applicationContext;

    @Autowired
    private MessageSourceProperties messageSourceProperties;

    /**
     * Runs only when sprout.message.resource.basename is present, because of the class-level
     * condition.
     */
    @Bean
    public ReloadableResourceBundleMessageSource messageSource() {
        ReloadableResourceBundleMessageSource messageSource = new ReloadableResourceBundleMessageSource();
        // Whitespace is stripped everywhere before the comma split: " messages/a ,messages/b"
        // yields "messages/a" and "messages/b".
        messageSource.setBasenames(StringUtils
            .commaDelimitedListToStringArray(StringUtils.trimAllWhitespace(this.messageSourceProperties.getBasename())));
        // Guards keep the source's own setting whenever a property is null or false; only non-null
        // strings and true flags are copied.
        if (this.messageSourceProperties.getDefaultEncoding() != null) {
            messageSource.setDefaultEncoding(this.messageSourceProperties.getDefaultEncoding());
        }
        if (this.messageSourceProperties.getDefaultFilePostFix() != null) {
            messageSource.setDefaultFilePostFix(this.messageSourceProperties.getDefaultFilePostFix());
        }
        // Both boolean flags are forwarded only when true, so setting either to false in
        // properties has no effect on the source.
        if (this.messageSourceProperties.isUseCustomDefaultFile()) {
            messageSource.setUseCustomDefaultFile(this.messageSourceProperties.isUseCustomDefaultFile());
        }
        if (this.messageSourceProperties.isUseAutoReloading()) {
            messageSource.setUseAutoReloading(this.messageSourceProperties.isUseAutoReloading());
        }
        if (this.messageSourceProperties.getName() != null) {
            messageSource.setBeanName(this.messageSourceProperties.getName());
        }

        // The lookup is by the name of the bean below, so codeSourceForDb (a subclass) is not taken
        // for it, and a missing DB source is not an error.
        try {
            DBReloadableResourceBundleMessageSource messageSourceForDb =
                this.applicationContext.getBean("messageSourceForDb", DBReloadableResourceBundleMessageSource.class);
            messageSource.setParentMessageSource(messageSourceForDb);
            logger.info("====== MessageSource For ParentMessageSource is created.");
        } catch (NoSuchBeanDefinitionException ex) {
            logger.info("====== MessageSource For ParentMessageSource is not created.");
        }

        logger.info("====== Creating ReloadableResourceBundleMessageSource Bean: " + messageSource.getClass().toString());

        return messageSource;
    }

    /**
     * DataSource를 이용하는 MessageSource Bean 정의
     *
     * @see DBReloadableResourceBundleMessageSource
     */
    @Configuration
    @EnableConfigurationProperties(MessageSourceProperties.MessageDataSourceProperties.class)
    @AutoConfigureBefore(MessageSourceAutoConfiguration.class)
    @AutoConfigureAfter(SproutDataSourceAutoConfiguration.class)
    @ConditionalOnProperty(prefix = "sprout.message.datasource", name = "enabled", havingValue = "true")
    protected static class SproutMessageDataSourceAutoConfiguration implements ApplicationContextAware {

        private static final Log logger = LogFactory.getLog(SproutMessageDataSourceAutoConfiguration.class);

        @Autowired
        private ApplicationContext applicationContext;

        @Autowired
        private MessageSourceProperties.MessageDataSourceProperties messageDataSourceProperties;

        /**
         * Its method name makes the bean name messageSourceForDb, which is exactly the name the
         * outer lookup asks for; renaming this method would silently leave the message source
         * without a parent.
         */
        @Bean
        @ConditionalOnBean(name = "dataSourceForSprout")
        public DBReloadableResourceBundleMessageSource messageSourceForDb() {
            logger.info("===== MessageSource DataSource Enabled: True");
            DBReloadableResourceBundleMessageSource messageDatasource = new DBReloadableResourceBundleMessageSource();
            // Looked up by name and cast; the @ConditionalOnBean above ensures a bean of that name
            // was known, but not that it is a DataSource.
            DataSource dataSource = (DataSource)this.applicationContext.getBean("dataSourceForSprout");
            messageDatasource.setDataSource(dataSource);
            // Same rule as the outer bean: false, 0 and null leave the database source's own
            // values untouched.
            if (this.messageDataSourceProperties.isFallbackToSystemLocale()) {
                messageDatasource.setFallbackToSystemLocale(this.messageDataSourceProperties.isFallbackToSystemLocale());
            }
            if (this.messageDataSourceProperties.getCacheSeconds() != 0) {
                messageDatasource.setCacheSeconds(this.messageDataSourceProperties.getCacheSeconds());
            }
            if (this.messageDataSourceProperties.getQueryCode() != null) {
                messageDatasource.setQueryCode(this.messageDataSourceProperties.getQueryCode());
            }
            // Only the copy on the object changes here; the bean stays registered as
            // messageSourceForDb.
            if (this.messageDataSourceProperties.getName() != null) {
                messageDatasource.setBeanName(this.messageDataSourceProperties.getName());
            }

            logger.info("====== Creating MessageSource For ParentMessageSource.");

            return messageDatasource;
        }

        /**
         * Stores the context the factory hands over in the field the lookup at the start of
         * messageSourceForDb() reads.
         */
        @Override
        public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
            this.applicationContext = applicationContext;
        }

    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }
}
