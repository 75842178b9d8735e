package brariza.sprout.spring.boot.autoconfigure.jdbc;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Sprout DataSource 설정값 (sprout.datasource)
 */
@ConfigurationProperties(prefix = "sprout.datasource")
public class SproutDataSourceProperties {
    /**
     * false turns the Sprout data source configuration off.
     */
    private boolean useConfig = true;
    /**
     * Comma-separated schema script locations, run first.
     */
    private String schema;
    /**
     * Comma-separated data script locations, run after the schema scripts.
     */
    private String data;
    private boolean continueOnError;

    public boolean isUseConfig() {
        return useConfig;
    }

    public void setUseConfig(boolean useConfig) {
        this.useConfig = useConfig;
    }

    public String getSchema() {
        return schema;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public boolean isContinueOnError() {
        return continueOnError;
    }

    public void setContinueOnError(boolean continueOnError) {
        this.continueOnError = continueOnError;
    }
}
