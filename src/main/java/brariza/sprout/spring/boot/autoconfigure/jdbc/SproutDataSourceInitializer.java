/*
 * Runs the SQL scripts named in sprout.datasource.schema and then those in sprout.datasource.data
 * against the DataSource registered under SproutAutoConfigConst.DEFAULT_DATASOURCE_NAME. The
 * scripts run in init, when the container calls @PostConstruct. SproutDataSourcePostProcessor
 * triggers that call by requesting this bean as soon as the DataSource bean has been initialised.
 */
package brariza.sprout.spring.boot.autoconfigure.jdbc;

import javax.annotation.PostConstruct;
import javax.sql.DataSource;

import brariza.sprout.spring.boot.autoconfigure.SproutAutoConfigConst;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.datasource.init.DatabasePopulatorUtils;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;
import org.springframework.util.StringUtils;

/**
 * sprout.datasource.schema, sprout.datasource.data 스크립트를 dataSource 에 한 번 실행한다.
 */
public class SproutDataSourceInitializer {

    private static final Log logger = LogFactory.getLog(SproutDataSourceInitializer.class);

    @Autowired
    private ApplicationContext applicationContext;

    @Autowired
    private SproutDataSourceProperties properties;

    /**
     * Schema scripts are run before data scripts, so the data inserts find their tables already
     * created.
     */
    @PostConstruct
    public void init() {
        DataSource dataSource = applicationContext.getBean(SproutAutoConfigConst.DEFAULT_DATASOURCE_NAME, DataSource.class);
        runScripts(dataSource, properties.getSchema());
        runScripts(dataSource, properties.getData());
    }

    private void runScripts(DataSource dataSource, String locations) {
        // A null, empty or blank setting skips the whole group, so leaving sprout.datasource.data
        // unset runs only the schema scripts.
        if (!StringUtils.hasText(locations)) {
            return;
        }
        // Each group gets its own populator, so continue-on-error applies per statement within
        // schema and within data. With continue-on-error set, a failing statement is logged and
        // skipped; otherwise the first failure stops the run.
        ResourceDatabasePopulator populator = new ResourceDatabasePopulator();
        populator.setContinueOnError(properties.isContinueOnError());
        // All whitespace is stripped before the list is split on commas, so "classpath:a.sql,
        // classpath:b.sql" becomes ["classpath:a.sql", "classpath:b.sql"]. Whitespace inside a
        // location is removed as well.
        for (String location : StringUtils.commaDelimitedListToStringArray(StringUtils.trimAllWhitespace(locations))) {
            logger.info("====== Run the initial script: " + location);
            populator.addScript(applicationContext.getResource(location));
        }
        // A failure that is not skipped propagates out of init and fails creation of this bean.
        DatabasePopulatorUtils.execute(populator, dataSource);
    }
}
