/*
 * Registers the messageSourceAccessor bean, a MessageSourceAccessor over the bean named
 * SproutAutoConfigConst.MESSAGE_SOURCE, but only when a bean with that name exists.
 */
package brariza.sprout.spring.boot.autoconfigure.resourcebundle;

import brariza.sprout.spring.boot.autoconfigure.SproutAutoConfigConst;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.context.MessageSource;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.support.MessageSourceAccessor;

/**
 * messageSource 빈이 있을 때 messageSourceAccessor 빈 정의
 */
@Configuration
@ConditionalOnBean(name = SproutAutoConfigConst.MESSAGE_SOURCE)
public class MessageSourceAccessorAutoConfiguration {

    @Bean
    public MessageSourceAccessor messageSourceAccessor(@Qualifier(SproutAutoConfigConst.MESSAGE_SOURCE) MessageSource messageSource) {
        return new MessageSourceAccessor(messageSource);
    }
}
