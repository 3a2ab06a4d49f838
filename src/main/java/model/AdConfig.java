/*
 * fromJson walks the config JSON once, building ServerConfig and LogConfig only when their objects
 * are present. It fills the slot and source lists element by element through AdSlot.fromJson and
 * AdInfoSource.fromJson. The getters then hand out these parsed objects directly.
 */
package model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK config: ad server and log URLs, request timeout, cache time, slots and ad info sources.
 * The JSON shape is the one fromJson reads:
 * {"server":{"adUrl","testUrl"},"log":{"url","level","mode"},"timeout","cacheSeconds",
 * "slots":[{"slotId","slotName","appId","adType"}],
 * "sources":[{"slotId","adType","adId","duration","status","placements":[{"slotId","adId"}]}]}
 */
public class AdConfig {

    /**
     * Null when the JSON has no server object; RequestUtils.getRequestUrl then returns an empty
     * URL.
     */
    public ServerConfig serverConfig;
    public LogConfig logConfig;
    /**
     * Defaults to 5000, which is also the fallback fromJson uses when timeout is absent.
     */
    public long timeout = 5000L;
    /**
     * Reads as 0 when the key is absent from the JSON.
     */
    public long cacheSeconds;
    /**
     * Null, not empty, when the JSON has no slots array; an empty array gives an empty list.
     * infoSources follows the same rule.
     */
    public List<AdSlot> slots;
    public List<AdInfoSource> infoSources;
    /**
     * fromJson leaves these two fields null.
     */
    public GlobalSettings globalSettings;
    public List<AppInfo> appList;

    public static AdConfig fromJson(JSONObject json) throws JSONException {
        AdConfig config = new AdConfig();
        JSONObject server = json.optJSONObject("server");
        if (server != null) {
            config.serverConfig = new ServerConfig();
            // optString gives an empty string for a missing key, so a server object without adUrl
            // yields "".
            config.serverConfig.setAdUrl(server.optString("adUrl"));
            config.serverConfig.setTestUrl(server.optString("testUrl"));
        }
        JSONObject log = json.optJSONObject("log");
        if (log != null) {
            config.logConfig = new LogConfig();
            config.logConfig.setUrl(log.optString("url"));
            // A missing level or mode reads as 0.
            config.logConfig.setLogLevel(log.optInt("level"));
            config.logConfig.setReportMode(log.optInt("mode"));
        }
        config.timeout = json.optLong("timeout", 5000L);
        config.cacheSeconds = json.optLong("cacheSeconds");
        JSONArray slots = json.optJSONArray("slots");
        if (slots != null) {
            config.slots = new ArrayList<>();
            for (int i = 0; i < slots.length(); i++) {
                // getJSONObject throws JSONException when an element is not an object, which
                // aborts the whole parse.
                config.slots.add(AdSlot.fromJson(slots.getJSONObject(i)));
            }
        }
        JSONArray sources = json.optJSONArray("sources");
        if (sources != null) {
            config.infoSources = new ArrayList<>();
            for (int i = 0; i < sources.length(); i++) {
                config.infoSources.add(AdInfoSource.fromJson(sources.getJSONObject(i)));
            }
        }
        return config;
    }

    public ServerConfig getServerConfig() {
        return serverConfig;
    }

    public void setServerConfig(ServerConfig serverConfig) {
        this.serverConfig = serverConfig;
    }

    public LogConfig getLogConfig() {
        return logConfig;
    }

    public void setLogConfig(LogConfig logConfig) {
        this.logConfig = logConfig;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public long getCacheSeconds() {
        return cacheSeconds;
    }

    public List<AdSlot> getSlots() {
        return slots;
    }

    public void setSlots(List<AdSlot> slots) {
        this.slots = slots;
    }

    public List<AdInfoSource> getInfoSources() {
        return infoSources;
    }

    public GlobalSettings getGlobalSettings() {
        return globalSettings;
    }

    public List<AppInfo> getAppList() {
        return appList;
    }
}
