/*
 * Checks that a test extending SpringBootControllerTestSupport runs with the "test" profile active
 * and that its inherited mockMvc reaches a controller and returns Korean text unchanged.
 */
package brariza.sprout.spring.boot.autoconfigure.test;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import java.util.Arrays;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.SpringApplicationConfiguration;
import org.springframework.core.env.Environment;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@SuppressWarnings("deprecation")
@SpringApplicationConfiguration(classes = SpringBootControllerTestSupportTest.GreetingController.class)
public class SpringBootControllerTestSupportTest extends SpringBootControllerTestSupport {

	@RestController
	public static class GreetingController {
		/**
		 * The explicit UTF-8 charset in produces keeps the Korean reply from being written in a
		 * default single-byte encoding.
		 */
		@RequestMapping(value = "/greeting", produces = "text/plain;charset=UTF-8")
		public String greeting(@RequestParam String name) {
			return "안녕하세요, " + name;
		}
	}

	@Autowired
	private Environment environment;

	@Test
	public void requestReachesTheControllerAndKeepsNonAsciiText() throws Exception {
		assertThat(Arrays.asList(environment.getActiveProfiles())).contains("test");
		// mockMvc is not declared here; it is inherited from the support class.
		mockMvc.perform(get("/greeting").param("name", "세계")).andExpect(content().string("안녕하세요, 세계"));
	}
}
