/*
 * Checks how the resource-bundle auto-configuration builds message and code sources, in three
 * contexts run one per nested class by the Enclosed runner. FilesAndTables combines two property
 * basenames, a custom default file and database tables, and compares lookups across locales.
 * AutoReloading rewrites a properties file on disk between two lookups. WithoutBasenameOrFlag
 * checks that a source is absent when its basename or its datasource flag is not set.
 */
package brariza.sprout.spring.boot.autoconfigure.resourcebundle;

import static org.assertj.core.api.Assertions.assertThat;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

import brariza.sprout.foundry.resourcebundle.code.DBReloadableResourceBundleCodeSource;
import brariza.sprout.foundry.resourcebundle.code.ReloadableResourceBundleCodeSource;
import brariza.sprout.spring.boot.autoconfigure.test.SpringBootTestApplicationConfiguration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.experimental.runners.Enclosed;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.context.MessageSource;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.test.context.junit4.SpringRunner;

@RunWith(Enclosed.class)
public class ResourceBundleAutoConfigurationTest {

	/**
	 * DB_CLOSE_DELAY=-1 keeps the in-memory H2 database, and the rows loaded from data.sql, alive
	 * after connections close. Two comma-separated basenames are given, and the code sources get
	 * orders 3 and 5.
	 */
	@RunWith(SpringRunner.class)
	@SpringBootTest(classes = SpringBootTestApplicationConfiguration.class, properties = {
			"spring.datasource.url=jdbc:h2:mem:bundles;DB_CLOSE_DELAY=-1",
			"sprout.datasource.schema=classpath:brariza/sprout/foundry/sprout-tables.sql",
			"sprout.datasource.data=classpath:resourcebundle/data.sql",
			"sprout.message.resource.basename=classpath:resourcebundle/messages, classpath:resourcebundle/more",
			"sprout.message.resource.default-encoding=UTF-8", "sprout.message.resource.use-custom-default-file=true",
			"sprout.message.resource.default-file-post-fix=base", "sprout.message.datasource.enabled=true",
			"sprout.code.resource.basename=classpath:resourcebundle/codes", "sprout.code.resource.order=3",
			"sprout.code.datasource.enabled=true", "sprout.code.datasource.order=5" })
	public static class FilesAndTables {
		@Autowired
		private ApplicationContext context;
		@Autowired
		private MessageSource messageSource;

		@Test
		public void messagesByLocaleWithEncodingFromEveryBasenameAndTheCustomDefaultFile() {
			// Korean has its own entry, read with the UTF-8 encoding set in the properties.
			assertThat(messageSource.getMessage("greeting", null, Locale.KOREAN)).isEqualTo("안녕");
			// Chinese has no entry of its own, so the answer is expected from the custom default
			// file named with the "base" postfix.
			assertThat(messageSource.getMessage("greeting", null, Locale.CHINESE)).isEqualTo("Hello base");
			// "other" exists only under the second basename, so every listed basename is searched.
			assertThat(messageSource.getMessage("other", null, Locale.KOREAN)).isEqualTo("More");
		}

		@Test
		public void codeMissingFromTheFilesComesFromTheTableByLocale() {
			// Key present in no file. KOREA (ko_KR) and CHINESE are expected to get different rows
			// from the table.
			assertThat(messageSource.getMessage("db.only", null, Locale.KOREA)).isEqualTo("테이블");
			assertThat(messageSource.getMessage("db.only", null, Locale.CHINESE)).isEqualTo("From table");
		}

		@Test
		public void codesFromFilesThenTableWithTheirOrders() {
			// Looked up by name and type, so this fails if "codeSource" is registered with any
			// other class.
			ReloadableResourceBundleCodeSource codeSource = context.getBean("codeSource", ReloadableResourceBundleCodeSource.class);
			assertThat(codeSource.getMessage("gender.M", null, Locale.KOREAN)).isEqualTo("Male");
			assertThat(codeSource.getMessage("gender.F", null, Locale.KOREAN)).isEqualTo("Female");
			// Orders come straight from the order properties: 3 for the file source and 5 for the
			// database source.
			assertThat(codeSource.getOrder()).isEqualTo(3);
			assertThat(context.getBean("codeSourceForDb", DBReloadableResourceBundleCodeSource.class).getOrder()).isEqualTo(5);
		}

		@Test
		public void accessorsAnswerThroughTheSources() {
			// The accessors are expected to return the same values as their underlying sources.
			assertThat(context.getBean("messageSourceAccessor", MessageSourceAccessor.class).getMessage("greeting", Locale.KOREAN))
					.isEqualTo("안녕");
			assertThat(context.getBean("codeSourceAccessor", MessageSourceAccessor.class).getMessage("gender.F", Locale.KOREAN))
					.isEqualTo("Female");
		}
	}

	/**
	 * A file: basename pointing under target/, with auto-reloading on, so the file can be
	 * rewritten while the context runs.
	 */
	@RunWith(SpringRunner.class)
	@SpringBootTest(classes = SpringBootTestApplicationConfiguration.class, properties = {
			"sprout.message.resource.basename=file:target/reload/live", "sprout.message.resource.use-auto-reloading=true" })
	public static class AutoReloading {
		// Static so @BeforeClass can write it before the Spring context, and its message source,
		// are created.
		private static final File file = new File("target/reload/live.properties");

		@BeforeClass
		public static void writeFirstVersion() throws Exception {
			file.getParentFile().mkdirs();
			// ISO-8859-1 is the standard encoding of properties files, and no default encoding is
			// set in this context.
			Files.write(file.toPath(), "state=one\n".getBytes(StandardCharsets.ISO_8859_1));
		}

		@Autowired
		private MessageSource messageSource;

		@Test
		public void changedFileIsReadAtTheNextLookup() throws Exception {
			assertThat(messageSource.getMessage("state", null, Locale.ROOT)).isEqualTo("one");
			Files.write(file.toPath(), "state=two\n".getBytes(StandardCharsets.ISO_8859_1));
			// Moves the modification time 5 s forward, so the second version counts as newer even
			// on file systems whose timestamp resolution is coarser than the gap between the two
			// writes.
			file.setLastModified(file.lastModified() + 5000);
			assertThat(messageSource.getMessage("state", null, Locale.ROOT)).isEqualTo("two");
		}
	}

	/**
	 * A message datasource flag but no message basename, and a code basename but no code
	 * datasource flag.
	 */
	@RunWith(SpringRunner.class)
	@SpringBootTest(classes = SpringBootTestApplicationConfiguration.class, properties = {
			"spring.datasource.url=jdbc:h2:mem:nobasename", "sprout.message.datasource.enabled=true",
			"sprout.code.resource.basename=classpath:resourcebundle/codes" })
	public static class WithoutBasenameOrFlag {
		@Autowired
		private ApplicationContext context;

		@Test
		public void noBasenameNoSourceAndNoFlagNoDatabaseSource() {
			// containsBeanDefinition is used because Spring registers a fallback "messageSource"
			// singleton when none is defined, and containsBean would report that one.
			assertThat(context.containsBeanDefinition("messageSource")).isFalse();
			assertThat(context.containsBean("messageSourceAccessor")).isFalse();
			assertThat(context.containsBean("codeSource")).isTrue();
			assertThat(context.containsBean("codeSourceForDb")).isFalse();
		}
	}
}
