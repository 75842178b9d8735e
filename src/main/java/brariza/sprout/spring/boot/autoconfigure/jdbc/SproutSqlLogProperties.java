/*
 * Holds the SQL log settings bound from sprout.datasource.sqllog keys. The data source tests
 * switch them on with use, a prefix such as "SQL> ", show-call-class and line-length.
 */
package brariza.sprout.spring.boot.autoconfigure.jdbc;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * SQL 로그 설정값 (sprout.datasource.sqllog)
 */
@ConfigurationProperties(prefix = "sprout.datasource.sqllog")
public class SproutSqlLogProperties {
    private boolean use;
    private String sqlLogPrefix;
    private boolean showCallClass;
    /**
     * Zero until set; the SQL log test sets 20 and expects the second logged line to be exactly 20
     * characters long.
     */
    private int lineLength;

    public boolean isUse() {
        return use;
    }

    public void setUse(boolean use) {
        this.use = use;
    }

    public String getSqlLogPrefix() {
        return sqlLogPrefix;
    }

    public void setSqlLogPrefix(String sqlLogPrefix) {
        this.sqlLogPrefix = sqlLogPrefix;
    }

    public boolean isShowCallClass() {
        return showCallClass;
    }

    public void setShowCallClass(boolean showCallClass) {
        this.showCallClass = showCallClass;
    }

    public int getLineLength() {
        return lineLength;
    }

    public void setLineLength(int lineLength) {
        this.lineLength = lineLength;
    }
}
