/*
 * Creates DataSourceTransactionManager beans for data sources fetched by bean name:
 * "transactionManager" over "dataSource", and "transactionManagerForSprout" over
 * "dataSourceForSprout" when that bean exists. A nested configuration turns on annotation-driven
 * transactions and points them at the bean named "transactionManager". The whole class applies
 * only when a DataSource bean exists and sprout.datasource.useConfig is not false. It is ordered
 * before Spring Boot's DataSourceTransactionManagerAutoConfiguration, so these bean names are
 * claimed first.
 */
package brariza.sprout.spring.boot.autoconfigure.jdbc;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.jdbc.DataSourceTransactionManagerAutoConfiguration;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.annotation.AbstractTransactionManagementConfiguration;
import org.springframework.transaction.annotation.EnableTransactionManagement;
import org.springframework.transaction.annotation.TransactionManagementConfigurer;

@Configuration
@ConditionalOnClass({ JdbcTemplate.class, PlatformTransactionManager.class })
@ConditionalOnBean(DataSource.class)
@AutoConfigureBefore({ DataSourceTransactionManagerAutoConfiguration.class })
@ConditionalOnProperty(prefix = "sprout.datasource", name = "useConfig", matchIfMissing = true)
public class SproutTransactionManager implements ApplicationContextAware {

    private static final Log logger = LogFactory.getLog(SproutTransactionManager.class);

    // Filled both by field injection and by setApplicationContext; both deliver the same context.
    @Autowired
    private ApplicationContext applicationContext;

    @Bean
    @ConditionalOnMissingBean(name = "transactionManager")
    public DataSourceTransactionManager transactionManager() {
        logger.info("====== Create transactionManager");
        // A lookup by name, so a bean called "dataSource" of type DataSource must exist even if
        // other DataSource beans are present. When that bean comes from
        // SproutDataSourceAutoConfiguration with SQL logging on, it is the log4jdbc proxy, so
        // transactions run through the proxy.
        return new DataSourceTransactionManager(applicationContext.getBean("dataSource", DataSource.class));
    }

    @Bean(name = "transactionManagerForSprout")
    @ConditionalOnBean(name = "dataSourceForSprout")
    @ConditionalOnMissingBean(name = "transactionManagerForSprout")
    public DataSourceTransactionManager transactionManagerForSprout() {
        logger.info("====== Create transactionManagerForSprout");
        // "dataSourceForSprout" is declared as Object, so the required type is passed explicitly;
        // getBean checks the instance itself, which is a DataSource.
        return new DataSourceTransactionManager(applicationContext.getBean("dataSourceForSprout", DataSource.class));
    }

    // @EnableTransactionManagement registers a subclass of
    // AbstractTransactionManagementConfiguration, so this configuration is skipped when
    // transaction management has already been enabled elsewhere.
    @ConditionalOnMissingBean(AbstractTransactionManagementConfiguration.class)
    @Configuration
    @EnableTransactionManagement
    protected static class TransactionManagementConfiguration implements TransactionManagementConfigurer,
            ApplicationContextAware {

        @Autowired
        private ApplicationContext applicationContext;

        @Override
        public PlatformTransactionManager annotationDrivenTransactionManager() {
            logger.info("====== Set the transactionManager");
            // The lookup is by name, so a user-defined "transactionManager" bean, which suppresses
            // the one above, is the one annotated transactions use.
            return applicationContext.getBean("transactionManager",
                    PlatformTransactionManager.class);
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
