/*
 * Holds the message source settings in two forms. The outer class binds sprout.message.resource
 * keys for a file-based source, where the exception test sets basename
 * classpath:exception/messages and default-encoding UTF-8. The nested class binds
 * sprout.message.datasource keys for a DataSource-based source. Unlike the code settings, neither
 * form has an order.
 */
package brariza.sprout.spring.boot.autoconfigure.resourcebundle;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * 파일 기반 MessageSource 설정값 (sprout.message.resource)
 */
@ConfigurationProperties(prefix = "sprout.message.resource")
public class MessageSourceProperties {
    /**
     * Comma-separated basenames.
     */
    private String basename;
    /**
     * Null until set; the exception test sets it to UTF-8.
     */
    private String defaultEncoding;
    private String defaultFilePostFix;
    /**
     * False until sprout.message.resource.use-custom-default-file is set.
     */
    private boolean useCustomDefaultFile;
    /**
     * False until sprout.message.resource.use-auto-reloading is set.
     */
    private boolean useAutoReloading;
    /**
     * Null until set.
     */
    private String name;

    public String getBasename() {
        return basename;
    }

    public void setBasename(String basename) {
        this.basename = basename;
    }

    public String getDefaultEncoding() {
        return defaultEncoding;
    }

    public void setDefaultEncoding(String defaultEncoding) {
        this.defaultEncoding = defaultEncoding;
    }

    public String getDefaultFilePostFix() {
        return defaultFilePostFix;
    }

    public void setDefaultFilePostFix(String defaultFilePostFix) {
        this.defaultFilePostFix = defaultFilePostFix;
    }

    public boolean isUseCustomDefaultFile() {
        return useCustomDefaultFile;
    }

    public void setUseCustomDefaultFile(boolean useCustomDefaultFile) {
        this.useCustomDefaultFile = useCustomDefaultFile;
    }

    public boolean isUseAutoReloading() {
        return useAutoReloading;
    }

    public void setUseAutoReloading(boolean useAutoReloading) {
        this.useAutoReloading = useAutoReloading;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * DataSource 기반 MessageSource 설정값 (sprout.message.datasource)
     */
    @ConfigurationProperties(prefix = "sprout.message.datasource")
    public static class MessageDataSourceProperties {
        /**
         * The nested class has its own prefix, sprout.message.datasource, and is off unless
         * enabled is set there.
         */
        private boolean enabled;
        private boolean fallbackToSystemLocale;
        /**
         * Zero until set; unlike the code source settings, no unset marker is documented for this
         * field.
         */
        private int cacheSeconds;
        /**
         * Bound from sprout.message.datasource.query-code; stays null until set.
         */
        private String queryCode;
        private String name;

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isFallbackToSystemLocale() {
            return fallbackToSystemLocale;
        }

        public void setFallbackToSystemLocale(boolean fallbackToSystemLocale) {
            this.fallbackToSystemLocale = fallbackToSystemLocale;
        }

        public int getCacheSeconds() {
            return cacheSeconds;
        }

        public void setCacheSeconds(int cacheSeconds) {
            this.cacheSeconds = cacheSeconds;
        }

        public String getQueryCode() {
            return queryCode;
        }

        public void setQueryCode(String queryCode) {
            this.queryCode = queryCode;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
