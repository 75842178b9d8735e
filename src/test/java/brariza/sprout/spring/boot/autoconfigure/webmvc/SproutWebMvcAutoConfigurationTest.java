/*
 * Checks the Sprout web MVC auto-configuration in three contexts run one per nested class by the
 * Enclosed runner. The contexts cover a setup without Tiles, one with two Tiles definition files
 * and a Spring-bean preparer, and one without a Tiles path. ProbeController reports per-request
 * values so that the GUID filter, MDC entries and locale handling can be read back from the
 * response body. Each context defines the views it needs through the sprout.mvc.view properties.
 */
package brariza.sprout.spring.boot.autoconfigure.webmvc;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.request;

import javax.servlet.http.HttpServletRequest;

import brariza.sprout.spring.boot.autoconfigure.test.SpringBootTestApplicationConfiguration;

import org.apache.tiles.AttributeContext;
import org.apache.tiles.preparer.ViewPreparer;
import org.junit.Test;
import org.junit.experimental.runners.Enclosed;
import org.junit.runner.RunWith;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.view.InternalResourceViewResolver;
import org.springframework.web.servlet.view.UrlBasedViewResolver;

@RunWith(Enclosed.class)
public class SproutWebMvcAutoConfigurationTest {

	/**
	 * Answers with four values joined by "|": the request's "guid" attribute, the MDC "guid", the
	 * MDC request URI and the current locale.
	 */
	@RestController
	static class ProbeController {
		@RequestMapping("/probe")
		public String probe(HttpServletRequest request) {
			return request.getAttribute("guid") + "|" + MDC.get("guid") + "|" + MDC.get("req.requestURI") + "|"
					+ LocaleContextHolder.getLocale();
		}
	}

	/**
	 * Default locale ko. view[1] has a view name but no path, and the context is still expected to
	 * start.
	 */
	@RunWith(SpringRunner.class)
	@SpringBootTest(classes = { SpringBootTestApplicationConfiguration.class, ProbeController.class }, properties = {
			"spring.autoconfigure.exclude=brariza.sprout.spring.boot.autoconfigure.tiles.SproutTilesAutoConfiguration",
			"sprout.mvc.default-locale=ko", "sprout.mvc.view[0].view-controller=/hello",
			"sprout.mvc.view[0].view-name=hello", "sprout.mvc.view[1].view-name=no-path" })
	@AutoConfigureMockMvc
	public static class WithoutTiles {
		@Autowired
		private MockMvc mockMvc;

		@Test
		public void eachRequestGetsItsOwnGuidInAttributeAndMdc() throws Exception {
			String first = mockMvc.perform(get("/probe")).andReturn().getResponse().getContentAsString();
			String second = mockMvc.perform(get("/probe")).andReturn().getResponse().getContentAsString();
			// split takes a regular expression, so the pipe must be escaped.
			String[] parts = first.split("\\|");
			// The GUID is a 36-character UUID string, and the request attribute and the MDC hold
			// the same value.
			assertThat(parts[0]).hasSize(36).isEqualTo(parts[1]);
			assertThat(parts[2]).isEqualTo("/probe");
			// A second request gets a different GUID.
			assertThat(second.split("\\|")[0]).isNotEqualTo(parts[0]);
		}

		@Test
		public void defaultLocaleAndLocaleParameterSwitchTheSessionLocale() throws Exception {
			// One session object is reused, so a locale stored by one request is seen by the
			// following ones.
			MockHttpSession session = new MockHttpSession();
			// No locale stored yet, so the configured default "ko" applies.
			mockMvc.perform(get("/probe").session(session)).andExpect(content().string(org.hamcrest.Matchers.endsWith("|ko")));
			// The locale parameter stores "en" in the session; the next request has no parameter
			// and still resolves to en.
			mockMvc.perform(get("/probe").param("locale", "en").session(session));
			mockMvc.perform(get("/probe").session(session)).andExpect(content().string(org.hamcrest.Matchers.endsWith("|en")));
		}

		@Test
		public void viewControllerAnswersJsonWhenAskedForJson() throws Exception {
			// Asked for JSON, the view controller answers with an empty JSON object.
			mockMvc.perform(get("/hello").accept(MediaType.APPLICATION_JSON))
					.andExpect(content().contentTypeCompatibleWith(MediaType.APPLICATION_JSON))
					.andExpect(content().json("{}"));
		}
	}

	/**
	 * Puts "prepared"="yes" into the Tiles request scope, which the test reads back as a servlet
	 * request attribute. It is registered as a Spring bean in TilesPaths.Config.
	 */
	static class HelloPreparer implements ViewPreparer {
		@Override
		public void execute(org.apache.tiles.request.Request tilesContext, AttributeContext attributeContext) {
			tilesContext.getContext("request").put("prepared", "yes");
		}
	}

	/**
	 * Two comma-separated definition files, the "frag/" fragment prefix and "lang" as the locale
	 * parameter name.
	 */
	@RunWith(SpringRunner.class)
	@SpringBootTest(classes = { SpringBootTestApplicationConfiguration.class, TilesPaths.Config.class }, properties = {
			"sprout.tiles.path=classpath:tiles/layouts.xml, classpath:tiles/fragments.xml", "sprout.mvc.frag-prefix=frag/",
			"sprout.mvc.locale-param-name=lang", "sprout.mvc.view[0].view-controller=/hello",
			"sprout.mvc.view[0].view-name=hello" })
	@AutoConfigureMockMvc
	public static class TilesPaths {
		public static class Config {
			@Bean
			public HelloPreparer helloPreparer() {
				return new HelloPreparer();
			}
		}

		@Autowired
		private MockMvc mockMvc;

		@Test
		public void doViewRendersTheDefinitionWithItsSpringBeanPreparer() throws Exception {
			// MockMvc does not render JSP; it only records the forward URL, here the layout of the
			// hello definition.
			mockMvc.perform(get("/hello").accept(MediaType.TEXT_HTML)).andExpect(forwardedUrl("/WEB-INF/layout.jsp"))
					.andExpect(request().attribute("prepared", "yes"));
		}

		@Test
		public void fragViewAnswersApplicationPlainAndJsonIsTheFallback() throws Exception {
			// application/plain selects the fragment view. application/json falls back to the
			// empty JSON answer.
			mockMvc.perform(get("/hello").accept(MediaType.parseMediaType("application/plain")))
					.andExpect(forwardedUrl("/WEB-INF/fragment.jsp"));
			mockMvc.perform(get("/hello").accept(MediaType.APPLICATION_JSON)).andExpect(content().json("{}"));
		}

		@Test
		public void localeParameterNameComesFromProperties() throws Exception {
			MockHttpSession session = new MockHttpSession();
			mockMvc.perform(get("/hello").param("lang", "fr").session(session));
			// The locale chosen with the "lang" parameter is stored in the session under
			// SessionLocaleResolver's attribute.
			assertThat(session.getAttributeNames().hasMoreElements()).isTrue();
			assertThat(session.getAttribute(org.springframework.web.servlet.i18n.SessionLocaleResolver.LOCALE_SESSION_ATTRIBUTE_NAME))
					.hasToString("fr");
		}
	}

	/**
	 * No sprout.tiles.path is set, and a bean named fragView is supplied.
	 */
	@RunWith(SpringRunner.class)
	@SpringBootTest(classes = { SpringBootTestApplicationConfiguration.class, WithoutTilesPath.Config.class })
	public static class WithoutTilesPath {
		public static class Config {
			@Bean
			public UrlBasedViewResolver fragView() {
				return new InternalResourceViewResolver();
			}
		}

		@Autowired
		private ApplicationContext context;

		@Test
		public void noTilesConfigurerAndAUserFragViewReplacesTheDefault() {
			// Without a Tiles path, no TilesConfigurer is created, and the application's fragView
			// bean replaces the default of the same name.
			assertThat(context.getBeanNamesForType(org.springframework.web.servlet.view.tiles3.TilesConfigurer.class)).isEmpty();
			assertThat(context.getBean("fragView")).isExactlyInstanceOf(InternalResourceViewResolver.class);
		}
	}
}
