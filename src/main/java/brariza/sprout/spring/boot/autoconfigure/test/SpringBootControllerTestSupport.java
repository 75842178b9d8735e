/*
 * Base class for controller tests. It runs each test under Spring's JUnit 4 runner, in a web
 * application context built from SpringBootTestApplicationConfiguration with the "test" profile
 * active. Before each test, it builds a MockMvc over that context with a UTF-8 encoding filter,
 * and subclasses issue requests through it.
 */
package brariza.sprout.spring.boot.autoconfigure.test;

import brariza.sprout.test.support.ControllerTestSupportCore;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.SpringApplicationConfiguration;
import org.springframework.test.annotation.Rollback;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.setup.DefaultMockMvcBuilder;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.filter.CharacterEncodingFilter;

/**
 * Controller TestCase가 상속받을 수 있도록 제공되는 클래스이다. 
 * TestCase를 작성할 때는 본 클래스를 상속받는다.
 * 
 */
@RunWith (SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ActiveProfiles ("test")
@Rollback
@SpringApplicationConfiguration (classes = SpringBootTestApplicationConfiguration.class)
public class SpringBootControllerTestSupport extends ControllerTestSupportCore {

	@Autowired
	private WebApplicationContext context;

	@Before
	public void setup() {
		// Passes "json" to the inherited setter before any request is built.
		super.setUrlPostfix("json");
		DefaultMockMvcBuilder builder = MockMvcBuilders.webAppContextSetup(this.context);

		// This is a JVM-wide system property, so it stays set for later tests in the same JVM.
		System.setProperty("system.id", "localhost"); 
		
		CharacterEncodingFilter cef = new CharacterEncodingFilter(); 
		cef.setEncoding("UTF-8"); 
		builder.addFilter(cef, new String[] { "/*" });
		
		// Assigns the inherited mockMvc field; tests may use it only after this @Before method has
		// run.
		this.mockMvc = builder.build();
	}
}
