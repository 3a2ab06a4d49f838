/*
 * Holds an ad URL and a test URL as public fields, with partial accessors.
 */
package model;

public class ServerConfig {

    public String adUrl;
    public String testUrl;

    public String getAdUrl() {
        return adUrl;
    }

    public void setAdUrl(String adUrl) {
        this.adUrl = adUrl;
    }

    public void setTestUrl(String testUrl) {
        this.testUrl = testUrl;
    }
}
