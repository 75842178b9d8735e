/*
 * Builds a file-backed code source from the sprout.code.resource properties and can give it a
 * database-backed parent. The nested configuration creates that parent only when
 * sprout.code.datasource.enabled is true and a bean named dataSourceForSprout exists. codeSource()
 * copies each set property onto the new source. It then looks the database source up by type and
 * attaches it as parent if one is registered. Both classes keep the ApplicationContext in a field,
 * and the getBean lookups read it from there.
 */
package brariza.sprout.spring.boot.autoconfigure.resourcebundle;

import javax.sql.DataSource;

import brariza.sprout.foundry.resourcebundle.code.DBReloadableResourceBundleCodeSource;
import brariza.sprout.foundry.resourcebundle.code.ReloadableResourceBundleCodeSource;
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
 * CodeSource Bean 정의
 * <p>
 * 접두어가 {@code sprout.code.resource}인 프로퍼티를 읽는다.
 * </p>
 * <p>
 * 접두어가 {@code sprout.code.datasource}인 프로퍼티를 읽는다.
 * </p>
 *
 * @see ReloadableResourceBundleCodeSource
 * @see DBReloadableResourceBundleCodeSource
 * @see CodeSourceProperties
 */
@Configuration
@EnableConfigurationProperties(CodeSourceProperties.class)
@AutoConfigureBefore(CodeSourceAccessorAutoConfiguration.class)
@AutoConfigureAfter(SproutDataSourceAutoConfiguration.class)
@ConditionalOnProperty(prefix = "sprout.code.resource", name = "basename")
public class CodeSourceAutoConfiguration implements ApplicationContextAware {

    private static final Log logger = LogFactory.getLog(CodeSourceAutoConfiguration.class);

    /**
     * Filled by field injection and again by setApplicationContext; both supply the owning context
     * that codeSource() uses for its parent lookup.
     */
    @Autowired
    private ApplicationContext applicationContext;

    @Autowired
    private CodeSourceProperties codeSourceProperties;

    /**
     * Runs only when sprout.code.resource.basename is present, because of the class-level
     * condition, so the basename below is expected to be set.
     */
    @Bean
    public ReloadableResourceBundleCodeSource codeSource() {
        ReloadableResourceBundleCodeSource codeSource = new ReloadableResourceBundleCodeSource();
        // All whitespace is removed first, inner spaces included, then the text is split on
        // commas: "classpath:code/a, classpath:code/b" becomes the two entries "classpath:code/a"
        // and "classpath:code/b".
        codeSource.setBasenames(
            StringUtils.commaDelimitedListToStringArray(StringUtils.trimAllWhitespace(this.codeSourceProperties.getBasename())));
        // Each guarded setter here leaves the source's own value in place when the property holds
        // its unset value: null, false, 0 or Integer.MAX_VALUE.
        if (this.codeSourceProperties.getDefaultEncoding() != null) {
            codeSource.setDefaultEncoding(this.codeSourceProperties.getDefaultEncoding());
        }
        // Only true reaches the setter, so a false property never changes what the source already
        // holds.
        if (this.codeSourceProperties.isFallbackToSystemLocale()) {
            codeSource.setFallbackToSystemLocale(this.codeSourceProperties.isFallbackToSystemLocale());
        }
        if (this.codeSourceProperties.getDefaultFilePostFix() != null) {
            codeSource.setDefaultFilePostFix(this.codeSourceProperties.getDefaultFilePostFix());
        }
        if (this.codeSourceProperties.getName() != null) {
            codeSource.setBeanName(this.codeSourceProperties.getName());
        }
        // A cacheSeconds of 0 counts as not given: 60 is passed on, 0 is not.
        if (this.codeSourceProperties.getCacheSeconds() != 0) {
            codeSource.setCacheSeconds(this.codeSourceProperties.getCacheSeconds());
        }
        // Integer.MAX_VALUE means no order was given; any other value, negatives included, is set.
        if (this.codeSourceProperties.getOrder() != Integer.MAX_VALUE) {
            codeSource.setOrder(this.codeSourceProperties.getOrder());
        }
        // The lookup is by type, and getBean creates the database source on demand if its
        // definition is registered, so this works whatever order the beans are created in. It
        // finds nothing when the datasource property isn't true or dataSourceForSprout is absent.
        try {
            DBReloadableResourceBundleCodeSource codeSourceForDb =
                this.applicationContext.getBean(DBReloadableResourceBundleCodeSource.class);
            codeSource.setParentCodeSource(codeSourceForDb);
            logger.info("====== CodeSource For ParentMessageSource is created.");
        } catch (NoSuchBeanDefinitionException ex) {
            // NoUniqueBeanDefinitionException extends NoSuchBeanDefinitionException, so two or
            // more matching beans also end here, and the code source is returned without a parent.
            logger.info("====== CodeSource For ParentMessageSource is not created.");
        }

        logger.info("====== Creating ReloadableResourceBundleCodeSource Bean: " + codeSource.getClass().toString());

        return codeSource;
    }

    /**
     * Datasource를 이용하는 CodeSource Bean 정의
     *
     * @see DBReloadableResourceBundleCodeSource
     */
    @Configuration
    @EnableConfigurationProperties(CodeSourceProperties.CodeDataSourceProperties.class)
    @AutoConfigureBefore(CodeSourceAutoConfiguration.class)
    @AutoConfigureAfter(SproutDataSourceAutoConfiguration.class)
    @ConditionalOnProperty(prefix = "sprout.code.datasource", name = "enabled", havingValue = "true")
    protected static class CodeDataSourceAutoConfiguration implements ApplicationContextAware {

        private static final Log logger = LogFactory.getLog(CodeDataSourceAutoConfiguration.class);

        @Autowired
        private ApplicationContext applicationContext;

        @Autowired
        private CodeSourceProperties.CodeDataSourceProperties codeDataSourceProperties;

        /**
         * Registered only if a bean named dataSourceForSprout is known when conditions are
         * checked; otherwise the outer lookup finds no parent.
         */
        @Bean
        @ConditionalOnBean(name = "dataSourceForSprout")
        public DBReloadableResourceBundleCodeSource codeSourceForDb() {
            logger.info("===== CodeSource DataSource Enabled: True");
            DBReloadableResourceBundleCodeSource codeDataSource = new DBReloadableResourceBundleCodeSource();
            // Fetched by name and cast, so a bean under that name that is not a DataSource fails
            // here with ClassCastException.
            DataSource dataSource = (DataSource)this.applicationContext.getBean("dataSourceForSprout");
            codeDataSource.setDataSource(dataSource);
            // As in the outer bean, each guard skips the setter for an unset value: false, null,
            // Integer.MAX_VALUE or 0.
            if (this.codeDataSourceProperties.isFallbackToSystemLocale()) {
                codeDataSource.setFallbackToSystemLocale(this.codeDataSourceProperties.isFallbackToSystemLocale());
            }
            if (this.codeDataSourceProperties.getName() != null) {
                codeDataSource.setBeanName(this.codeDataSourceProperties.getName());
            }
            if (this.codeDataSourceProperties.getOrder() != Integer.MAX_VALUE) {
                codeDataSource.setOrder(this.codeDataSourceProperties.getOrder());
            }
            if (this.codeDataSourceProperties.getCacheSeconds() != 0) {
                codeDataSource.setCacheSeconds(this.codeDataSourceProperties.getCacheSeconds());
            }
            // A null queryCode leaves whatever query the database source already holds.
            if (this.codeDataSourceProperties.getQueryCode() != null) {
                codeDataSource.setQueryCode(this.codeDataSourceProperties.getQueryCode());
            }

            logger.info("====== Creating CodeSource For ParentMessageSource.");

            return codeDataSource;
        }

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
