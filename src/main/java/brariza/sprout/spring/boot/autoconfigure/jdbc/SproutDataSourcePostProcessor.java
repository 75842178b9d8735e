/*
 * Hooks into bean creation so that, right after the DataSource bean named
 * SproutAutoConfigConst.DEFAULT_DATASOURCE_NAME finishes initialising, the
 * SproutDataSourceInitializer bean is requested. Requesting it creates the bean and runs its
 * script-executing @PostConstruct, before beans that depend on the DataSource get it. Every bean
 * is passed back unchanged.
 */
package brariza.sprout.spring.boot.autoconfigure.jdbc;

import brariza.sprout.spring.boot.autoconfigure.SproutAutoConfigConst;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.beans.factory.config.BeanPostProcessor;

/**
 * dataSource 빈이 초기화되면 SproutDataSourceInitializer 를 가져와, DataSource 가 쓰이기 전에 스크립트를 실행한다.
 */
public class SproutDataSourcePostProcessor implements BeanPostProcessor, BeanFactoryAware {

    private BeanFactory beanFactory;

    /**
     * Nothing happens before initialisation; the scripts need a fully initialised DataSource.
     */
    @Override
    public Object postProcessBeforeInitialization(Object bean, String beanName) throws BeansException {
        return bean;
    }

    @Override
    public Object postProcessAfterInitialization(Object bean, String beanName) throws BeansException {
        // Only the bean name is compared, so a DataSource under any other name triggers nothing.
        if (SproutAutoConfigConst.DEFAULT_DATASOURCE_NAME.equals(beanName)) {
            try {
                // Only the side effect matters: fetching the bean forces its creation and
                // therefore its @PostConstruct scripts. The returned object is ignored. When no
                // initializer is defined, the exception is swallowed and startup continues.
                beanFactory.getBean(SproutDataSourceInitializer.class);
            } catch (NoSuchBeanDefinitionException ex) {
                // Sprout DataSource configuration is off: no scripts to run.
            }
        }
        return bean;
    }

    @Override
    public void setBeanFactory(BeanFactory beanFactory) throws BeansException {
        // The container sets this before any post-processing call, so
        // postProcessAfterInitialization can rely on it.
        this.beanFactory = beanFactory;
    }
}
