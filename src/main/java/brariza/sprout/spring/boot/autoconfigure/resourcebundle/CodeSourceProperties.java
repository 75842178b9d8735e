/*
 * Holds the code source settings in two forms. The outer class binds sprout.code.resource keys for
 * a file-based source. The nested class binds sprout.code.datasource keys for a DataSource-based
 * source. Unlike the message settings, both forms carry an order and a cache time, using 0 and
 * Integer.MAX_VALUE as their unset markers.
 */
package brariza.sprout.spring.boot.autoconfigure.resourcebundle;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * 파일 기반 CodeSource 설정값 (sprout.code.resource)
 */
@ConfigurationProperties(prefix = "sprout.code.resource")
public class CodeSourceProperties {
    /**
     * Comma-separated basenames.
     */
    private String basename;
    /**
     * Stays null unless set, for example to UTF-8.
     */
    private String defaultEncoding;
    /**
     * False until set.
     */
    private boolean fallbackToSystemLocale;
    private String defaultFilePostFix;
    /**
     * Null until set.
     */
    private String name;
    /**
     * 0 means unset.
     */
    private int cacheSeconds;
    /**
     * Integer.MAX_VALUE means unset.
     */
    private int order = Integer.MAX_VALUE;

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

    public boolean isFallbackToSystemLocale() {
        return fallbackToSystemLocale;
    }

    public void setFallbackToSystemLocale(boolean fallbackToSystemLocale) {
        this.fallbackToSystemLocale = fallbackToSystemLocale;
    }

    public String getDefaultFilePostFix() {
        return defaultFilePostFix;
    }

    public void setDefaultFilePostFix(String defaultFilePostFix) {
        this.defaultFilePostFix = defaultFilePostFix;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCacheSeconds() {
        return cacheSeconds;
    }

    /**
     * A configured 0 reads the same as leaving the key out.
     */
    public void setCacheSeconds(int cacheSeconds) {
        this.cacheSeconds = cacheSeconds;
    }

    /**
     * A value explicitly configured as Integer.MAX_VALUE reads the same as never setting it.
     */
    public int getOrder() {
        return order;
    }

    /**
     * Any int is accepted; no range check happens here.
     */
    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * DataSource 기반 CodeSource 설정값 (sprout.code.datasource)
     */
    @ConfigurationProperties(prefix = "sprout.code.datasource")
    public static class CodeDataSourceProperties {
        /**
         * Disabled unless sprout.code.datasource.enabled is set, and bound independently of the
         * outer sprout.code.resource prefix.
         */
        private boolean enabled;
        private boolean fallbackToSystemLocale;
        private String name;
        /**
         * Integer.MAX_VALUE means unset.
         */
        private int order = Integer.MAX_VALUE;
        /**
         * 0 means unset.
         */
        private int cacheSeconds;
        /**
         * Bound from sprout.code.datasource.query-code; stays null until set.
         */
        private String queryCode;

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

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getOrder() {
            return order;
        }

        public void setOrder(int order) {
            this.order = order;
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
    }
}
