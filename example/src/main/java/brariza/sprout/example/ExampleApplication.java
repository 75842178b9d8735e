/*
 * Starts a Spring Boot application whose REST controller reads entries through two
 * MessageSourceAccessor beans picked by name and writes rows into CODE_SOURCE through
 * JdbcTemplate. A GET on /message or /code looks the code parameter up through the matching
 * accessor. A POST on /code inserts a row inside a transaction and can be told to throw, so the
 * insert is rolled back.
 */
package brariza.sprout.example;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@SpringBootApplication
public class ExampleApplication {

	public static void main(String[] args) {
		SpringApplication.run(ExampleApplication.class, args);
	}

	/**
	 * Shows the message and code sources through their accessors, and a transaction on dataSource.
	 */
	@RestController
	static class ExampleController {
		/**
		 * Injected by bean name, because two MessageSourceAccessor beans exist and the type alone
		 * would be ambiguous.
		 */
		@Autowired
		@Qualifier("messageSourceAccessor")
		private MessageSourceAccessor messages;

		@Autowired
		@Qualifier("codeSourceAccessor")
		private MessageSourceAccessor codes;

		@Autowired
		private JdbcTemplate jdbcTemplate;

		@RequestMapping("/message")
		public String message(@RequestParam String code) {
			// With no locale argument the accessor uses LocaleContextHolder's locale, which during
			// a web request is the request locale; a code with no entry throws
			// NoSuchMessageException.
			return messages.getMessage(code);
		}

		@RequestMapping("/code")
		public String code(@RequestParam String code) {
			return codes.getMessage(code);
		}

		@Transactional
		@RequestMapping(value = "/code", method = RequestMethod.POST)
		public String addCode(@RequestParam String code, @RequestParam String message,
				@RequestParam(defaultValue = "false") boolean fail) {
			// LOCALE is written as NULL, so the new row carries no locale.
			jdbcTemplate.update("INSERT INTO CODE_SOURCE (CODE, LOCALE, MESSAGE) VALUES (?, NULL, ?)", code, message);
			// The unchecked exception makes the transaction roll back the insert above, so with
			// fail=true no row is kept and the caller gets an error instead of "added".
			if (fail) {
				throw new IllegalStateException("rolled back: " + code);
			}
			return "added " + code;
		}
	}
}
