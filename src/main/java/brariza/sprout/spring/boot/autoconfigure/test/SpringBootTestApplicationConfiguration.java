package brariza.sprout.spring.boot.autoconfigure.test;

import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.context.annotation.Configuration;

/**
 * SpringBootControllerTestSupport 가 띄우는 자동 설정 기반 테스트 컨텍스트
 */
@Configuration
@EnableAutoConfiguration
public class SpringBootTestApplicationConfiguration {
}
