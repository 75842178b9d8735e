/*
 * Defines the application's data sources ahead of Spring Boot's DataSourceAutoConfiguration,
 * active unless sprout.datasource.useConfig is set to false. One of two routes is taken: a JNDI
 * lookup when spring.datasource.jndi-name is set, or a pool built from DataSourceProperties when
 * spring.datasource.url is set. Each route yields a primary "dataSource", wrapped in a log4jdbc
 * proxy when SQL logging is on, and a second "dataSourceForSprout" that is created separately and
 * never wrapped. The proxy takes its formatter from the SpyLogDelegator bean, and sqlFormatter
 * configures a Log4JdbcCustomFormatter from SproutSqlLogProperties. Under the "test" profile a
 * nested configuration builds both data sources from properties, with no logging proxy.
 */
package brariza.sprout.spring.boot.autoconfigure.jdbc;

import javax.sql.DataSource;
import javax.sql.XADataSource;

import net.sf.log4jdbc.Log4jdbcProxyDataSource;
import net.sf.log4jdbc.SpyLogDelegator;

import brariza.sprout.foundry.log.sqllog.Log4JdbcCustomFormatter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.AutoConfigureOrder;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.boot.autoconfigure.jdbc.DataSourceBuilder;
import org.springframework.boot.autoconfigure.jdbc.DataSourceProperties;
import org.springframework.boot.bind.PropertiesConfigurationFactory;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.context.annotation.Profile;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseType;
import org.springframework.jdbc.datasource.lookup.JndiDataSourceLookup;
import org.springframework.jmx.export.MBeanExporter;
import org.springframework.jmx.support.JmxUtils;
import org.springframework.validation.BindException;

/**
 * Auto-configuration for a {@link DataSource}.
 * 
 * @see DataSourceAutoConfiguration
 */
@Configuration
@AutoConfigureBefore(DataSourceAutoConfiguration.class)
@ConditionalOnClass({ DataSource.class, EmbeddedDatabaseType.class })
@EnableConfigurationProperties({ DataSourceProperties.class, SproutDataSourceProperties.class,
        SproutSqlLogProperties.class })
@ConditionalOnProperty(prefix = "sprout.datasource", name = "useConfig", matchIfMissing = true)
public class SproutDataSourceAutoConfiguration {

    private static final Log logger = LogFactory.getLog(SproutDataSourceAutoConfiguration.class);

    @Autowired
    private DataSourceProperties properties;
    @Autowired
    private SproutSqlLogProperties sproutSqlLogProperties;
    @Autowired
    private ApplicationContext context;
    // Used only by wrappingLog4jdbcDataSource to fetch the SpyLogDelegator bean.
    @Autowired
    private BeanFactory beanFactory;

    @Bean(name = "dataSource")
    @Primary
    @ConditionalOnMissingBean({ DataSource.class, XADataSource.class })
    @ConditionalOnProperty(prefix = "spring.datasource", name = "jndi-name")
    @AutoConfigureOrder(Integer.MIN_VALUE)
    public DataSource jndiDataSource() {
        // Each call performs a fresh JNDI lookup; the raw object is excluded from MBean export
        // under the name "dataSource" before it is wrapped.
        return wrappingLog4jdbcDataSource(createJndiDataSource("dataSource"));
    }

    // After creation, the spring.datasource.* properties are also bound onto the returned object.
    // With SQL logging on, that object is the logging proxy, so the pool is bound here first.
    // Pool settings beyond driver, url, user and password therefore apply to the pool.
    @Bean(name = "dataSource")
    @Primary
    @ConditionalOnMissingBean({ DataSource.class, XADataSource.class })
    @ConfigurationProperties(prefix = "spring.datasource")
    @AutoConfigureOrder(Integer.MIN_VALUE + 1)
    @ConditionalOnProperty(prefix = "spring.datasource", name = "url")
    public DataSource dataSource() throws BindException {
        DataSource dataSource = createDataSource(this.properties);
        if (sproutSqlLogProperties.isUse()) {
            PropertiesConfigurationFactory<DataSource> binder = new PropertiesConfigurationFactory<DataSource>(dataSource);
            binder.setTargetName("spring.datasource");
            // Binding reads the environment's live property sources, so any source that supplies
            // spring.datasource.* values reaches the pool.
            binder.setPropertySources(((ConfigurableEnvironment) this.context.getEnvironment()).getPropertySources());
            // Throws BindException when a spring.datasource.* value cannot be converted onto the
            // pool, which makes creation of the bean fail.
            binder.bindPropertiesToTarget();
        }
        return wrappingLog4jdbcDataSource(dataSource);
    }

    @ConditionalOnMissingBean(name = "dataSourceForSprout")
    @ConditionalOnProperty(prefix = "spring.datasource", name = "jndi-name")
    @Bean(name = "dataSourceForSprout")
    @AutoConfigureOrder(Integer.MIN_VALUE + 2)
    public Object dataSourceForSproutJndi() {
        logger.info("create datasourceForSprout");
        // A separate JNDI lookup of the same name. The Object return type keeps the bean's
        // declared type from matching DataSource, while SproutTransactionManager still fetches it
        // by name as a DataSource.
        return createJndiDataSource("dataSourceForSprout");
    }

    @ConditionalOnMissingBean(name = "dataSourceForSprout")
    @Bean(name = "dataSourceForSprout")
    @AutoConfigureOrder(Integer.MIN_VALUE + 3)
    @ConditionalOnProperty(prefix = "spring.datasource", name = "url")
    public Object dataSourceForSprout(DataSource dataSource) {
        logger.info("create datasourceForSprout");
        return createDataSource(this.properties);
    }

    @Bean
    @ConditionalOnMissingBean
    public Log4JdbcCustomFormatter sqlFormatter() {
        Log4JdbcCustomFormatter sqlFormatter = new Log4JdbcCustomFormatter();
        // The prefix, the call-class flag and the line length all come from
        // SproutSqlLogProperties; no other formatter setting is changed here.
        sqlFormatter.setSqlPrefix(sproutSqlLogProperties.getSqlLogPrefix());
        sqlFormatter.setLoggingCallMethod(sproutSqlLogProperties.isShowCallClass());
        sqlFormatter.setLineLength(sproutSqlLogProperties.getLineLength());

        return sqlFormatter;
    }

    // Only driver class, URL, username and password are set here; when type is null,
    // DataSourceBuilder chooses the pool implementation itself from the classpath.
    private static DataSource createDataSource(DataSourceProperties properties) {
        DataSourceBuilder factory = DataSourceBuilder.create(properties.getClassLoader())
                .driverClassName(properties.getDriverClassName()).url(properties.getUrl())
                .username(properties.getUsername()).password(properties.getPassword());
        if (properties.getType() != null) {
            factory.type(properties.getType());
        }
        return factory.build();
    }

    private DataSource createJndiDataSource(String beanName) {
        JndiDataSourceLookup dataSourceLookup = new JndiDataSourceLookup();
        DataSource dataSource = dataSourceLookup.getDataSource(this.properties.getJndiName());
        // Lets a JMX exporter skip this bean name, so a JNDI object that is already an MBean is
        // not exported again.
        excludeMBeanIfNecessary(dataSource, beanName);
        return dataSource;
    }

    private void excludeMBeanIfNecessary(Object candidate, String beanName) {
        try {
            // getBean throws NoSuchBeanDefinitionException when no exporter exists, and also when
            // several exist, since NoUniqueBeanDefinitionException extends it; both cases skip the
            // exclusion.
            MBeanExporter mbeanExporter = this.context.getBean(MBeanExporter.class);
            if (JmxUtils.isMBean(candidate.getClass())) {
                mbeanExporter.addExcludedBean(beanName);
            }
        }
        catch (NoSuchBeanDefinitionException ex) {
            // No exporter - no exclusion necessary
        }
    }

    private DataSource wrappingLog4jdbcDataSource(DataSource dataSource) {
        if (sproutSqlLogProperties.isUse()) {
            // The proxy delegates to the given data source; with logging off the caller receives
            // the original object unchanged.
            Log4jdbcProxyDataSource log4jdbcDataSource = new Log4jdbcProxyDataSource(dataSource);
            // Requires exactly one SpyLogDelegator bean; otherwise getBean throws and creation of
            // the data source fails.
            log4jdbcDataSource.setLogFormatter(beanFactory.getBean(SpyLogDelegator.class));
            return log4jdbcDataSource;
        } else {
            return dataSource;
        }
    }

    /**
     * Registers the {@link SproutDataSourceInitializer} when a
     * {@link DataSource} bean exists.
     */
    @Bean
    @ConditionalOnMissingClass
    @ConditionalOnBean(DataSource.class)
    public SproutDataSourceInitializer sproutDataSourceInitializer() {
        return new SproutDataSourceInitializer();
    }

    /**
     * 테스트 일 경우에는 무조건 properties를 사용.
     * 
     * DataSource 이름을 dataSourceForSprout로 fix함.
     * 
     */
    @Configuration
    @Profile("test")
    protected static class SproutDataSourceTestAutoConfiguration {

        @Autowired
        private DataSourceProperties properties;

        @Bean(name = "dataSource")
        @Primary
        @ConditionalOnMissingBean({ DataSource.class, XADataSource.class })
        @ConfigurationProperties(prefix = "spring.datasource")
        public DataSource dataSource() {

            // Builds the pool from properties without checking jndi-name or url and without the
            // log4jdbc proxy; @ConfigurationProperties then binds the remaining
            // spring.datasource.* settings onto it.
            return createDataSource(this.properties);
        }

        @ConditionalOnMissingBean(name = "dataSourceForSprout")
        @Bean(name = "dataSourceForSprout")
        public Object dataSourceForSprout(DataSource dataSource) {
            // A second, independent pool from the same properties; the dataSource parameter only
            // makes the primary bean be created first.
            return createDataSource(this.properties);
        }
    }
}
