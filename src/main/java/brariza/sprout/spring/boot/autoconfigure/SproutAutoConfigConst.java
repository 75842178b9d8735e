/*
 * Holds the string constants that the Sprout auto-configuration classes share: property prefixes
 * for binding and conditions, fixed bean names, a profile name, fully qualified class names for
 * class-presence conditions, a media type and Redis messaging names. They are all static final
 * Strings, so they are compile-time constants and can be used inside annotation attributes such as
 * @Bean names, @Profile and @ConditionalOnMissingClass.
 */
package brariza.sprout.spring.boot.autoconfigure;

/**
 * Only static constants and no instance state, so callers refer to the members through the class
 * name.
 */
public class SproutAutoConfigConst {
	// For Event Publisher
	public static final String PREFIX_SPROUT_EVENT_PUBLISHER = "sprout.event-publisher";
	
	// Exception Handling 필수
	public static final String PREFIX_SPROUT_EXCEPTION = "sprout.exception";
	
	// Alternative DataSource 사용하기위해서 사용됨.
	public static final String PREFIX_SPROUT_DATASOURCE = "sprout.datasource";
	/**
	 * Nested under the datasource prefix, so its keys sit one level below sprout.datasource.
	 */
	public static final String PREFIX_SPROUT_DATASOURCE_SQLLOG = "sprout.datasource.sqllog";

	// for Server Status Log
	public static final String PREFIX_SPROUT_ACCESS_LOG = "sprout.access-log";
	public static final String PREFIX_SPROUT_ERROR_LOG = "sprout.error-log";
	/**
	 * Uses a dot-separated log.monitor segment, unlike the hyphenated access-log and error-log
	 * prefixes above, which matters when writing the matching property keys.
	 */
	public static final String PREFIX_SPROUT_LOG_MONITOR = "sprout.log.monitor";
	
	// For message Multicasting
	public static final String PREFIX_SPROUT_RELOAD_MULTICASTER = "sprout.reload-multicaster";
	/**
	 * The Redis settings live one level deeper, under the reload-multicaster prefix.
	 */
	public static final String PREFIX_SPROUT_RELOAD_REDIS = "sprout.reload-multicaster.redis";
	
	// For JMX
	public static final String PREFIX_SPROUT_JMX = "sprout.jmx";
	
	// For Custom Code Resource
	public static final String PREFIX_SPROUT_CODE_DATASOURCE = "sprout.code.datasource";
	public static final String PREFIX_SPROUT_CODE_RESOURCE = "sprout.code.resource";
	
	// For Custom Message Resource
	public static final String PREFIX_SPROUT_MESSAGE_DATASOURCE = "sprout.message.datasource";
	public static final String PREFIX_SPROUT_MESSAGE_RESOURCE = "sprout.message.resource";		
	
	// For Spring Security
	public static final String PREFIX_SPROUT_SECURITY = "sprout.security";
	/**
	 * Security settings are split into core, file and db sub-prefixes below sprout.security.
	 */
	public static final String PREFIX_SPROUT_SECURITY_CORE = "sprout.security.core";
	public static final String PREFIX_SPROUT_SECURITY_FILE = "sprout.security.file";
	public static final String PREFIX_SPROUT_SECURITY_DB = "sprout.security.db";		

	// For TilesView
	public static final String PREFIX_SPROUT_TILES = "sprout.tiles";
	
	// For Sprout MVC - Common Field Setter
	public static final String PREFIX_SPROUT_MVC_COMMON_FIELD_SETTER = "sprout.mvc.common-field-setter";
	
	// For Sprout MVC - Duplicate Submit Prevent
	public static final String PREFIX_SPROUT_MVC_DUPLICATE_SUBMIT_PREVENT = "sprout.mvc.duplicate-submit-prevent";

	// For Sprout MVC General properties
	public static final String PREFIX_SPROUT_MVC = "sprout.mvc";	
	
	// For Sprout userIdFinder Bean names.
	public static final String USER_ID_FINDER = "userIdFinder";	
	/**
	 * These are bean names used when registering or looking up beans by name, so changing a value
	 * changes the name under which that bean is found.
	 */
	public static final String DATASOURCE_INITIALIZER_POST_PROCESSOR = "dataSourceInitializerPostProcessor";
	public static final String FRAG_VIEW = "fragView";
	public static final String VIEW_RESOLVER = "viewResolver";
	public static final String DEFAULT_LOG_DATA_EXTRACTOR = "defaultLogDataExtractor";
	public static final String LOGSTASH_ACCESS_LOG_WRITER = "logstashAccessLogWriter";
	
	// sprout.datasoure 가 적용된 DataSource의 별칭
	public static final String DEFAULT_DATASOURCE_NAME = "dataSource";
	/**
	 * There are two pairs of names: the plain dataSource/transactionManager and the distinct
	 * ForSprout variants, so beans under each pair do not clash by name.
	 */
	public static final String DATASOURCE_FOR_SPROUT_NAME = "dataSourceForSprout";
	public static final String TRANSACTION_MANAGER_FOR_SPROUT_NAME = "transactionManagerForSprout";
	public static final String TRANSACTION_MANAGER_NAME = "transactionManager";

	// For YF Monitor	
	public static final String SYSTEM_DATA_GATHERER_NAME = "systemDataGatherer";
	public static final String SESSION_COUNT_GATHERER_NAME = "sessionCountGatherer";
	public static final String SYSTEM_STATUS_LOG_DATA_PROCESSOR_NAME = "systemStatusLogDataProcessor";
	public static final String SESSION_LISTENER_NAME = "sessionListener";
	
	// For Exception
	public static final String EXCIPTION_PROPERTIES_FACTORY_BEAN = "exceptionPropertiesFactoryBean";
	
	// For Message / Code	
	public static final String MESSAGE_SOURCE = "messageSource";
	/**
	 * MESSAGE_SOURCE above is the name the exception handler configuration uses to look up its
	 * MessageSource, so a MessageSource registered under another name is not found there.
	 */
	public static final String CODE_SOURCE = "codeSource";
	
	// ExceptionResolver를 여러가지로 쓸떄@ActiveProfiles로  해당 값을 사용한다.
	public static final String ACTIVE_PROFILE_NAME_EXCEPTION_RESOLVER_COMPOSITE = "exception-resolver-composite";
	public static final String ACTIVE_PROFILE_NAME_TEST = "test";	

	// Bean Name
	public  static final String GUID_GENERATE_SERVLET_FILTER = "guidGenerateServletFilter";
	public  static final String MDC_INSERTING_SERVLET_FILTER = "MDCInsertingServletFilter";
	
	// org.springframework.boot.autoconfigure.condition.ConditionalOnClass 애노테이션에  ClassName이 들어가는 애들
	public static final  String MYBATIS_AUTO_CONFIGURATION_CLASS = "org.mybatis.spring.boot.autoconfigure.MybatisAutoConfiguration";
	/**
	 * Given as a String rather than a Class literal, so a class-presence condition can test for
	 * Spring Security without loading the class; the user-id finder configuration is skipped when
	 * this class is on the classpath.
	 */
	public static final  String SPRING_ENABLE_WEB_SECURITY_CLASS = "org.springframework.security.config.annotation.web.configuration.EnableWebSecurity";//EnableWebSecurity
	// Inner Interface인 ReloadForRedis의 클래스명
	public static final String RELOAD_FOR_REDIS_CLASS = "brariza.sprout.spring.boot.autoconfigure.reload.ReloadAutoConfiguration.ReloadForRedis";
	
	// MediaTypes
	public static final String APPLICATION_PLAIN = "application/plain";
	
	// RedisMessaging
	public static final String REDIS_RELOADMULTICAST_TOPIC = "ReloadForSprout";
	public static final String REDIS_RELOADMULTICAST_METHOD_NAME = "multicastReloadingEvent";
	
	// Spring Security 전용 상수
	public static final String SPRING_SECURITY_CONTEXT = "SPRING_SECURITY_CONTEXT";
	/**
	 * SPRING_SECURITY_CONTEXT above matches the session attribute key Spring Security uses by
	 * default for the security context, and this one is Spring Boot's standard key for the
	 * application name.
	 */
	public static final String SPRING_APPLICATION_NAME_PROPERTY = "spring.application.name";
}
