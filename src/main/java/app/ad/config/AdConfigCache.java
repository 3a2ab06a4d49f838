/*
 * Turns the AdConfig from ConfigManager into AdInfo entries keyed by ad id and keeps them in
 * static maps for lookup. loadAdInfos indexes the slots by slot id and merges the entries that
 * buildAdInfos makes from each info source. getCachedAdInfos loads lazily, and getAdInfos falls
 * back to defaultAdInfoMap when loading yields nothing. getAdInfo and getAdStatus both read
 * through getAdInfos. The default map is filled only by saveDefaultAdInfo.
 */
package app.ad.config;

import android.text.TextUtils;

import com.jd.ad.sdk.work.JadPlacementParams;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ad.core.SdkInitializer;

import app.ad.util.Logger;

import app.config.ConfigManager;

import constant.AdConstants;

import info.AdInfo;

import model.AdConfig;
import model.AdInfoSource;
import model.AdPlacement;
import model.AdSlot;

public class AdConfigCache {

    /**
     * Holds the last map returned by getAdInfos, which is either the loaded cache or
     * defaultAdInfoMap.
     */
    public static Map<String, AdInfo> adInfoMap;

    /**
     * Set by a loadAdInfos run that reaches the end, or by getCachedAdInfos. An empty value makes
     * the next getCachedAdInfos call reload.
     */
    public static Map<String, AdInfo> adInfoCache;

    // 默认兜底广告对象，需要在代码中单独创建
    public static Map<String, AdInfo> defaultAdInfoMap = new HashMap<>();

    public static Map<String, AdInfo> loadAdInfos() {
        Map<String, AdInfo> adInfoMap = new HashMap<>();

        // 初始化广告位列表
        List<AdSlot> slotList;
        Map<Integer, AdSlot> slotMap = new HashMap<>();
        AdConfig adConfig = ConfigManager.getConfig();
        // These early returns give an empty map and leave adInfoCache untouched.
        if (adConfig == null) {
            return adInfoMap;
        }
        slotList = adConfig.getSlots();
        if (slotList == null || slotList.size() == 0) {
            // 广告位为空，返回空 map
            return adInfoMap;
        }
        // Indexes slots by id so each source and placement can look up its slot name and app id.
        // If a slot id repeats, the last slot wins.
        for (AdSlot jadElement : slotList) {
            slotMap.put(jadElement.getSlotId(), jadElement);
        }

        // 获取广告配置列表
        List<AdInfoSource> adInfoSources;
        adInfoSources = adConfig.getInfoSources();
        if (adInfoSources == null || adInfoSources.size() == 0) {
            return adInfoMap;
        }
        // putAll lets a later source overwrite an earlier entry that has the same ad id.
        for (AdInfoSource adInfo : adInfoSources) {
            adInfoMap.putAll(buildAdInfos(slotMap, adInfo));
        }
        adInfoCache = adInfoMap;
        return adInfoMap;
    }

    public static Map<String, AdInfo> buildAdInfos(Map<Integer, AdSlot> slotMap, AdInfoSource adInfoSource) {
        Map<String, AdInfo> adInfoMaps = new HashMap<>();
        // Each source yields one entry for itself plus one per placement, all keyed by ad id.
        if (slotMap == null || adInfoSource == null) {
            return adInfoMaps;
        }
        // 广告信息源创建模板
        AdInfo templateInfo = new AdInfo();
        templateInfo.setSlotId(adInfoSource.getSlotId());
        AdSlot jadElement = slotMap.get(adInfoSource.getSlotId());
        // A slot id missing from slotMap gives an empty slot name and app id instead of failing.
        templateInfo.setSlotName(jadElement != null ? jadElement.getSlotName() : "");
        templateInfo.setAppId(jadElement != null ? jadElement.getAppId() : "");
        templateInfo.setAdType(adInfoSource.getAdType());
        templateInfo.setKey(templateInfo.getKey());
        templateInfo.setAdId(adInfoSource.getAdId());
        templateInfo.setBidPrice(adInfoSource.getAdId());
        templateInfo.setDuration(adInfoSource.getDuration());
        templateInfo.setEnabled(adInfoSource.isEnabled());
        adInfoMaps.put(templateInfo.getAdId(), templateInfo);

        List<AdPlacement> placementList = adInfoSource.getPlacements();
        if (placementList != null && placementList.size() > 0) {
            for (AdPlacement adInfoPlacement : placementList) {
                AdInfo placementAdInfo = new AdInfo();
                // A placement takes its slot and ad id from itself, but its ad type, duration and
                // enabled flag come from the parent source. For example, source A with placements
                // B and C gives entries A, B and C, and a placement that reuses id A replaces the
                // source's entry.
                placementAdInfo.setSlotId(adInfoPlacement.getSlotId());
                AdSlot js = slotMap.get(adInfoPlacement.getSlotId());
                placementAdInfo.setSlotName(js != null ? js.getSlotName() : "");
                placementAdInfo.setAppId(js != null ? js.getAppId() : "");
                placementAdInfo.setAdType(adInfoSource.getAdType());
                placementAdInfo.setKey(placementAdInfo.getKey());
                placementAdInfo.setAdId(adInfoPlacement.getAdId());
                placementAdInfo.setBidPrice(adInfoSource.getAdId());
                placementAdInfo.setDuration(adInfoSource.getDuration());
                placementAdInfo.setEnabled(adInfoSource.isEnabled());

                adInfoMaps.put(placementAdInfo.getAdId(), placementAdInfo);
            }
        }
        return adInfoMaps;
    }


    /**
     * adParam is read without a null check, so it must be non-null. A repeated call with the same
     * ad id replaces the earlier default.
     */
    public static void saveDefaultAdInfo(JadPlacementParams adParam) {
        AdInfo defaultAdInfo = new AdInfo();
        defaultAdInfo.setSlotId(AdConstants.DEFAULT_SLOT_ID);
        defaultAdInfo.setSlotName(AdConstants.DEFAULT_SLOT_NAME);
        defaultAdInfo.setAdType(adParam.g());
        defaultAdInfo.setAppId(SdkInitializer.getAppId());
        defaultAdInfo.setKey(defaultAdInfo.getKey());
        defaultAdInfo.setAdId(adParam.d());
        defaultAdInfo.setBidPrice(adParam.d());
        defaultAdInfo.setDuration(7);

        defaultAdInfoMap.put(defaultAdInfo.getAdId(), defaultAdInfo);
        Logger.info("[load] save default ins ");
    }

    /**
     * 根据 adId 获取 AdInfo 对象
     */
    public static AdInfo getAdInfo(String adId) {
        // A null or empty id returns null without touching the config.
        if (TextUtils.isEmpty(adId)) {
            return null;
        }

        // getAdInfos may reload the config when the cache is empty.
        final Map<String, AdInfo> adInfos = getAdInfos();
        if (adInfos != null && adInfos.size() > 0) {
            return adInfos.get(adId);
        }
        return null;
    }

    /**
     * 获取缓存的 AdInfo 映射，缓存为空时重新加载
     */
    public static Map<String, AdInfo> getCachedAdInfos() {
        // An empty map counts as a miss, so a config with no slots or no sources is reloaded on
        // every call.
        if (adInfoCache == null || adInfoCache.size() == 0) {
            adInfoCache = loadAdInfos();
        }
        return adInfoCache;
    }

    public static int getAdStatus(String adId) {
        // Returns 1 when the config is missing, the ad id is unknown, or the status is anything
        // other than 4. Only status 4 gives 2.
        if (ConfigManager.getConfig() == null) {
            Logger.error("[load] config is empty");
            return 1;
        }
        AdInfo adInfo = getAdInfo(adId);
        if (adInfo != null) {
            if (adInfo.getStatus() == 4) {
                return 2;
            }
        }
        return 1;
    }

    /**
     * 获取 AdInfo 映射，为空时使用默认兜底对象
     */
    public static Map<String, AdInfo> getAdInfos() {
        adInfoMap = getCachedAdInfos();
        // The default map is served only when loading gives nothing. It is not stored in
        // adInfoCache, so later calls still try loading first.
        if (adInfoMap == null || adInfoMap.size() <= 0) {
            adInfoMap = defaultAdInfoMap;
        }
        return adInfoMap;
    }


    public static long getCacheDuration() {
        AdConfig adConfig = ConfigManager.getConfig();
        if (adConfig == null) {
            return 1800000L;
        }
        // The configured value is floored at 1800 and then multiplied by 1000. For example, 600
        // gives 1,800,000 and 3600 gives 3,600,000. A missing config gives the floor value,
        // 1,800,000.
        long seconds = adConfig.getCacheSeconds();
        return Math.max(seconds, 1800L) * 1000L;
    }
}
