/*
 * Checks the exception auto-configuration in three separate Spring contexts run through the
 * Enclosed runner. Resolving starts a full web context with message, code and view settings. It
 * checks the beans created and how three kinds of failure become JSON or a view model.
 * CompositeProfile activates the exception-resolver-composite profile and checks which
 * configuration supplies exceptionResolver. OwnHandler supplies an application ExceptionHandler
 * and checks that it replaces the default one.
 */
package brariza.sprout.spring.boot.autoconfigure.exception;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import brariza.sprout.foundry.exception.hanlder.ExceptionHandler;
import brariza.sprout.foundry.exception.hanlder.impl.DefaultExceptionHandler;
import brariza.sprout.foundry.exception.hanlder.impl.DefaultExceptionLogTracer;
import brariza.sprout.foundry.exception.hanlder.web.ExceptionResolverComposite;
import brariza.sprout.spring.boot.autoconfigure.test.SpringBootTestApplicationConfiguration;

import org.junit.Test;
import org.junit.experimental.runners.Enclosed;
import org.junit.runner.RunWith;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.http.MediaType;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.handler.SimpleMappingExceptionResolver;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

/**
 * Enclosed runs each public static nested class as its own test class, each with its own
 * application context.
 */
@RunWith(Enclosed.class)
public class SproutExceptionAutoConfigurationTest {
	/**
	 * Excluded from every context below, so no context in this test depends on that
	 * auto-configuration.
	 */
	private static final String NO_TILES = "spring.autoconfigure.exclude=brariza.sprout.spring.boot.autoconfigure.tiles.SproutTilesAutoConfiguration";
	/**
	 * Makes the dispatcher throw for a path with no handler instead of answering 404 directly, so
	 * /nowhere reaches exception handling.
	 */
	private static final String NO_HANDLER_THROWS = "spring.mvc.throw-exception-if-no-handler-found=true";
	private static final String NO_STATIC = "spring.resources.add-mappings=false";

	/**
	 * Thrower is added as a component so that /boom exists. The properties point the message
	 * source and the exception code file at test resources and set the failure view. They also
	 * switch on stack trace printing and map /page to the view page.
	 */
	@RunWith(SpringRunner.class)
	@SpringBootTest(classes = { SpringBootTestApplicationConfiguration.class, Resolving.Thrower.class }, properties = {
			NO_TILES, NO_HANDLER_THROWS, NO_STATIC, "sprout.message.resource.basename=classpath:exception/messages",
			"sprout.message.resource.default-encoding=UTF-8", "sprout.exception.location=classpath:exception/codes.properties",
			"sprout.exception.default-view-name=failure", "sprout.exception.print-stack-trace=true",
			"sprout.exception.support-old-version=true", "sprout.mvc.view[0].view-controller=/page",
			"sprout.mvc.view[0].view-name=page" })
	@AutoConfigureMockMvc
	public static class Resolving {
		@RestController
		public static class Thrower {
			/**
			 * Throws a class that the assertion below expects to fall back to its own class name
			 * as the code.
			 */
			@RequestMapping("/boom")
			public void boom() {
				throw new IllegalStateException("boom");
			}
		}

		@Autowired
		private MockMvc mockMvc;
		@Autowired
		private ConfigurableApplicationContext context;

		// Expects the default handler and the composite resolver.
		@Test
		public void handlerAndResolverAreCreated() {
			assertThat(context.getBean("exceptionHandler")).isInstanceOf(DefaultExceptionHandler.class);
			assertThat(context.getBean("exceptionResolver")).isInstanceOf(ExceptionResolverComposite.class);
			// No SimpleMappingExceptionResolver is expected in this context, unlike in the
			// CompositeProfile context below.
			assertThat(context.getBeanNamesForType(SimpleMappingExceptionResolver.class)).isEmpty();
		}

		@Test
		public void listedClassGivesCodeAndMessageInRequestLocaleAsJson() throws Exception {
			// The Korean locale and JSON accept header make the missing-handler exception come
			// back as a JSON body with code error.notfound and the message resolved for that
			// locale.
			mockMvc.perform(get("/nowhere").accept(MediaType.APPLICATION_JSON).locale(java.util.Locale.KOREAN))
					.andExpect(jsonPath("$.code").value("error.notfound")).andExpect(jsonPath("$.message").value("없는 페이지"));
		}

		@Test
		public void nearestListedSuperclassGivesTheCodeAndTheViewHasTheModel() throws Exception {
			// The test expects a POST to the view-controller path /page to fail and forward to the
			// configured failure view. The model must hold code error.servlet, its message and the
			// exception itself.
			mockMvc.perform(post("/page")).andExpect(forwardedUrl("failure"))
					.andExpect(model().attribute("code", "error.servlet"))
					.andExpect(model().attribute("message", "Servlet failure"))
					.andExpect(model().attributeExists("exception"));
		}

		@Test
		public void unlistedClassFallsBackToClassNameAndIsTracedWithStackTrace() throws Exception {
			// The cast requires Logback to be the SLF4J binding; the appender collects events from
			// the tracer's logger.
			Logger logger = (Logger) LoggerFactory.getLogger(DefaultExceptionLogTracer.class);
			ListAppender<ILoggingEvent> appender = new ListAppender<ILoggingEvent>();
			// An appender that is not started drops events, so it is started before the request.
			appender.start();
			logger.addAppender(appender);
			// The code and the message both come from the exception: the class name and "boom".
			try {
				mockMvc.perform(get("/boom")).andExpect(model().attribute("code", "java.lang.IllegalStateException"))
						.andExpect(model().attribute("message", "boom"));
			} finally {
				// Detached in finally, so a failing request does not leave the appender collecting
				// events in later tests.
				logger.detachAppender(appender);
			}
			// Only the first event is checked; it must carry the formatted code and message and,
			// because print-stack-trace is on, the throwable.
			ILoggingEvent event = appender.list.get(0);
			assertThat(event.getFormattedMessage()).isEqualTo("code: java.lang.IllegalStateException, message: boom");
			assertThat(event.getThrowableProxy().getClassName()).isEqualTo("java.lang.IllegalStateException");
		}
	}

	/**
	 * With the exception-resolver-composite profile active, only the tiles exclusion and the
	 * failure view name are set.
	 */
	@RunWith(SpringRunner.class)
	@SpringBootTest(classes = SpringBootTestApplicationConfiguration.class, properties = { NO_TILES,
			"sprout.exception.default-view-name=failure" })
	@ActiveProfiles("exception-resolver-composite")
	public static class CompositeProfile {
		@Autowired
		private ConfigurableApplicationContext context;

		@Test
		public void compositeConfigurationSuppliesTheResolverBesideSimpleMapping() throws Exception {
			// The definition's factory bean name shows that exceptionResolver came from the
			// profile's composite configuration; SproutExceptionResolverAutoConfiguration backed
			// off because the bean already existed.
			assertThat(context.getBeanFactory().getBeanDefinition("exceptionResolver").getFactoryBeanName())
					.contains("SproutExceptionResolverCompositeAutoConfiguration");
			// In this profile a SimpleMappingExceptionResolver exists beside the composite.
			SimpleMappingExceptionResolver simple = context.getBean(SimpleMappingExceptionResolver.class);
			// With a null handler and an exception that has no mapping, the simple resolver falls
			// back to the default view name failure.
			assertThat(simple.resolveException(new org.springframework.mock.web.MockHttpServletRequest(),
					new org.springframework.mock.web.MockHttpServletResponse(), null, new IllegalStateException()).getViewName())
							.isEqualTo("failure");
		}
	}

	/**
	 * No message or exception settings are given; only the application's handler decides the
	 * response.
	 */
	@RunWith(SpringRunner.class)
	@SpringBootTest(classes = { SpringBootTestApplicationConfiguration.class, OwnHandler.Config.class }, properties = {
			NO_TILES, NO_HANDLER_THROWS, NO_STATIC })
	@AutoConfigureMockMvc
	public static class OwnHandler {
		public static class Config {
			@Bean
			public ExceptionHandler myHandler() {
				// Answers every exception with the view mine, whatever the request.
				return new ExceptionHandler() {
					@Override
					public ModelAndView handleException(HttpServletRequest request, HttpServletResponse response,
							Object handler, Exception exception) {
						return new ModelAndView("mine");
					}
				};
			}
		}

		@Autowired
		private MockMvc mockMvc;
		@Autowired
		private ConfigurableApplicationContext context;

		@Test
		public void applicationHandlerReplacesTheDefaultOne() throws Exception {
			// The application handler is registered as myHandler, and no bean named
			// exceptionHandler is created.
			assertThat(context.containsBean("exceptionHandler")).isFalse();
			// The missing-handler exception reaches myHandler through the resolver, so the request
			// forwards to mine.
			mockMvc.perform(get("/nowhere")).andExpect(forwardedUrl("mine"));
		}
	}
}
