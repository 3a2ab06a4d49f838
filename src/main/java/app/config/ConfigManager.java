/*
 * Supplies the ad configuration, preferring the JSON string cached under "Config" and falling back
 * to a built-in default. getConfig reads and parses that string again on every call and keeps a
 * successful parse in cachedConfig. The default is rebuilt each time and is never cached. The
 * slot-id, global-settings and app-list getters all go through getConfig.
 */
package app.config;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import ad.core.SdkInitializer;

import app.ad.util.Logger;

import ad.cache.CacheStore;

import constant.AdConstants;

import model.AdConfig;
import model.AdInfoSource;
import model.AdSlot;
import model.AppInfo;
import model.GlobalSettings;
import model.LogConfig;
import model.ServerConfig;

/**
 * 全局配置管理器
 */
public class ConfigManager {
    public static AdConfig cachedConfig;

    /**
     * Collects, as strings, the slot ids of info sources whose ad type equals type, skipping null
     * entries. Returns null when there is no config or there are no sources, and an empty list
     * when none match.
     */
    public static List<String> getSlotIdsByType(int type) {
        AdConfig config = getConfig();
        if (config == null) {
            return null;
        }
        List<AdInfoSource> adInfoSources = config.getInfoSources();
        if (adInfoSources == null || adInfoSources.isEmpty()) {
           return null;
        }
        List<String> slotIds = new ArrayList<>();
        for (AdInfoSource adInfoSource : adInfoSources) {
            if (adInfoSource == null) {
                continue;
            }
            if (type == adInfoSource.getAdType()) {
                slotIds.add(String.valueOf(adInfoSource.getSlotId()));
            }
        }
        return slotIds;
    }

    public static GlobalSettings getGlobalSettings() {
        AdConfig config = getConfig();
        if (config == null) {
            return null;
        }
        return config.getGlobalSettings();
    }

    public static List<AppInfo> getAppList(){
        AdConfig config = getConfig();
        if (config == null) {
            return null;
        }
        return config.getAppList();
    }


    /** 构建默认配置 */
    public static AdConfig buildDefaultConfig() {
        // The default holds the server and log endpoints, a timeout of 5000 and one slot with the
        // default id and type, tied to the app id that SdkInitializer returns when this runs.
        AdConfig config = new AdConfig();

        // 服务器配置
        ServerConfig server = new ServerConfig();
        server.setAdUrl("https://dsp-x.example/adx/sdk");
        server.setTestUrl("https://dsp-test-x.example/adx/sdk");
        config.setServerConfig(server);

        // 日志配置
        LogConfig log = new LogConfig();
        log.setLogLevel(0);
        log.setReportMode(1);
        log.setUrl("https://xlog.example/v1/an");
        config.setLogConfig(log);

        // 超时时间
        config.setTimeout(5000L);

        // 默认广告位
        ArrayList<AdSlot> adSlots = new ArrayList<>(1);
        AdSlot adSlot = new AdSlot();
        adSlot.setSlotId(AdConstants.DEFAULT_SLOT_ID);
        adSlot.setAdType(AdConstants.DEFAULT_AD_TYPE);
        adSlot.setAppId(SdkInitializer.getAppId());
        adSlots.add(adSlot);
        config.setSlots(adSlots);

        return config;
    }

    /** 尝试加载缓存的配置 */
    public static boolean loadCachedConfig() {
        // Returns false for a missing or empty string and for a parse error. A parse that throws
        // leaves cachedConfig as it was, while a null result from fromJson sets it to null and
        // also returns false.
        String configStr = CacheStore.getInstance().getString("Config");
        if (TextUtils.isEmpty(configStr)) {
            return false;
        }
        try {
            JSONObject configJson = new JSONObject(configStr);
            cachedConfig = AdConfig.fromJson(configJson);
        } catch (Exception e) {
            Logger.info(e.getMessage());
            return false;
        }
        return cachedConfig != null;
    }

    /** 获取当前配置 */
    public static AdConfig getConfig() {
        // Never returns null: the result is either a parsed cached config or a freshly built
        // default.
        if(loadCachedConfig()){
            return cachedConfig ;
        }
        AdConfig config = buildDefaultConfig();
        Logger.info("[config] from palm ");
        return config;
    }
}
