/*
 * Holds log settings as public fields: a level, a report mode and a URL. Only the URL has a
 * getter.
 */
package model;

public class LogConfig {

    public int logLevel;
    public int reportMode;
    public String url;

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    public void setReportMode(int reportMode) {
        this.reportMode = reportMode;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
