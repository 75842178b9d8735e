/*
 * At context initialization, registers a bean definition for SproutDataSourcePostProcessor under
 * the name "dataSourceInitializerPostProcessor", marked as infrastructure and synthetic. When a
 * definition with that name already exists, it is left untouched and nothing is added, so the
 * processor is registered at most once even if the initializer runs again. Because it adds bean
 * definitions, it has to run before the context is refreshed, which is when
 * ApplicationContextInitializer callbacks are invoked.
 */
package brariza.sprout.spring.boot.autoconfigure.jdbc;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.GenericBeanDefinition;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * DataSource 초기화를 위한 PostProcessor를 등록한다.
 */
@EnableConfigurationProperties(SproutDataSourceProperties.class)
public class SproutJdbcApplicationContextInitializer implements
        ApplicationContextInitializer<ConfigurableApplicationContext> {

    @Override
    public void initialize(ConfigurableApplicationContext applicationContext) {
        // The cast requires the context's bean factory to also be a BeanDefinitionRegistry, and it
        // throws ClassCastException otherwise.
        BeanDefinitionRegistry registry = (BeanDefinitionRegistry) applicationContext.getBeanFactory();
        if (!registry.containsBeanDefinition("dataSourceInitializerPostProcessor")) {
            GenericBeanDefinition beanDefinition = new GenericBeanDefinition();
            beanDefinition.setBeanClass(SproutDataSourcePostProcessor.class);
            beanDefinition.setRole(BeanDefinition.ROLE_INFRASTRUCTURE);
            beanDefinition.setSynthetic(true);
            registry.registerBeanDefinition("dataSourceInitializerPostProcessor", beanDefinition);
        }
    }
}
