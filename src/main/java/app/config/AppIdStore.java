/*
 * Stores the app id on a background thread, clearing the cache store first and then writing the
 * new value under "AppId".
 */
package app.config;

import ad.core.InitConfig;

import ad.cache.CacheStore;

import ad.thread.ThreadUtils;

public class AppIdStore {

    /**
     * 清空本地缓存并保存 AppId
     */
    public static void saveAppInfo(final InitConfig config) {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                CacheStore.getInstance().clear();
                CacheStore.getInstance().putString("AppId", config.getAppId());
            }
        });
    }
}
