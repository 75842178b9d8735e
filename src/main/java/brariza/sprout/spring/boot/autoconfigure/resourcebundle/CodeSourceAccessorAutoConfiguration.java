/*
 * Registers the codeSourceAccessor bean, a MessageSourceAccessor over the bean named
 * SproutAutoConfigConst.CODE_SOURCE, but only when a bean with that name exists.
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
 * codeSource 빈이 있을 때 codeSourceAccessor 빈 정의
 */
@Configuration
@ConditionalOnBean(name = SproutAutoConfigConst.CODE_SOURCE)
public class CodeSourceAccessorAutoConfiguration {

    @Bean
    public MessageSourceAccessor codeSourceAccessor(@Qualifier(SproutAutoConfigConst.CODE_SOURCE) MessageSource codeSource) {
        return new MessageSourceAccessor(codeSource);
    }
}
