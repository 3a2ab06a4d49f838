/*
 * Performs SDK start-up and holds the process-wide state read elsewhere: the custom controller,
 * the app id and the connectivity receiver. init first stores the application and config values,
 * then saves app info, restores location and loads the bootstrap. After that it installs crash
 * handling, starts reporting and the session, and registers the network receiver. Finally it
 * reports the time elapsed since start.
 */
package ad.core;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import app.ad.util.AppContextHolder;
import app.ad.util.CrashHandler;
import app.ad.util.GlobalFlags;
import app.ad.util.LocationUtil;
import app.ad.util.Logger;
import app.ad.util.NetworkReceiver;
import app.config.AppIdStore;
import bootstrap.SdkBootstrap;
import constant.AdConstants;
import common.SessionStarter;
import controller.CustomController;
import ad.cache.CacheStore;
import report.AdErrorReporter;
import report.ReportManager;

public class SdkInitializer {

    /**
     * Volatile, so a value written by init is visible to threads that later call
     * getCustomController. It stays null until an init supplies a controller.
     */
    public static volatile CustomController customController;

    public static NetworkReceiver connectivityReceiver = new NetworkReceiver();

    public static String appId = "";

    /**
     * @param application application Context
     * @param initConfig    initConfig
     */
    public static void init(Application application, InitConfig initConfig) {
        if (application == null || initConfig == null) {
            // Debug logging is forced on so this error is printed even though no config flag is
            // available.
            Logger.setDebug(true);
            Logger.error("ERROR FOR INIT JAD SDK, Please check input parameters "
                    + "Application or JadYunSdkConfig is null");
            return;
        }
        //INIT BEGIN
        long start = System.currentTimeMillis();
        //Application
        AppContextHolder.setApplication(application);
        //初始化数据和工具
        Logger.setDebug(initConfig.isDebug());
        GlobalFlags.setEnabled(initConfig.isDebug());
        appId = initConfig.getAppId();
        // A config without a controller leaves any previously stored one in place, while appId
        // above is overwritten on every init, even with null.
        if (initConfig.getCustomController() != null) {
            customController = initConfig.getCustomController();
        }
        // 保存应用相关信息 appId
        AppIdStore.saveAppInfo(initConfig);
        // restore location
        LocationUtil.restoreLocation();
        // 引擎加载
        SdkBootstrap.load(application);
        // 核心功能初始化
        initCore();
        ReportManager.getInstance().init(application);
        SessionStarter.start(initConfig.getAppId());
        // 注册网络监听器
        registerNetworkReceiver(application);
        AdErrorReporter.reportInitCost(System.currentTimeMillis() - start);

    }

    public static void initCore() {
        CrashHandler.getInstance().install();
        CrashHandler.getInstance().uploadLater();
    }

    public static void registerNetworkReceiver(Application application) {
        try {
            Logger.info("[net] register");
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // Any exception from registration is only logged, so init still goes on to the cost
            // report.
            application.registerReceiver(connectivityReceiver, filter);
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    public static String getSdkVersion() {
        return AdConstants.SDK_VERSION;
    }

    public static CustomController getCustomController() {
        return customController;
    }

    public static String getAppId() {
        // TextUtils.isEmpty treats null and empty alike, so when appId is null or empty the value
        // cached under "AppId" is returned instead.
        if (!TextUtils.isEmpty(appId)) {
            return appId;
        }
        return CacheStore.getInstance().getString("AppId");
    }
}
