/*
 * Application base that prepares shared libraries when the process starts, in a fixed order. It
 * first gives WebView a per-process data suffix, then sets up MMKV, the Umeng pre-init and Bugly
 * from the subclass's AppInitParam, then ARouter, Utils and AutoSize. Subclasses supply
 * getInitParam, which is read once during onCreate; a null result makes the next call throw
 * NullPointerException.
 */
package com.dortemex.squirrelsleep.core.base;

import android.app.Application;
import android.content.res.Resources;
import android.os.Build;
import android.webkit.WebView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.Utils;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mmkv.MMKV;
import com.umeng.commonsdk.UMConfigure;

import java.util.Objects;

import me.jessyan.autosize.AutoSize;
import me.jessyan.autosize.AutoSizeCompat;
import me.jessyan.autosize.AutoSizeConfig;

/**
 * 应用初始化基类
 */
public abstract class BaseApp extends Application {
    public static final String TAG = "BaseApp";
    public static final boolean DEBUG = false;

    /**
     * 获取初始化参数
     */
    protected abstract AppInitParam getInitParam();

    /**
     * 初始化第三方库
     */
    private void initLibraries() {
        // 初始化MMKV
        MMKV.initialize(this);

        // 获取初始化参数
        AppInitParam p = getInitParam();

        // 友盟预初始化
        UMConfigure.preInit(this, p.getUmengAppKey(), p.getUmengChannel());

        // Bugly
        CrashReport.initCrashReport(this, p.getBuglyAppId(), false);

        // 初始化Router框架
        initRouter();
    }

    /**
     * 初始化Router框架
     */
    private void initRouter() {
        // This runs inside Application.onCreate, before any activity starts, so the ARouter.inject
        // call in BaseActivity.onCreate finds the router ready.
        ARouter.init(this);
    }

    /**
     * 非主进程时为WebView设置独立的数据目录后缀
     */
    private void initWebViewDataSuffix() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            final String processName = Application.getProcessName();

            final String packageName = BaseApp.this.getPackageName();
            // The main process carries the package name, so only secondary processes get a suffix.
            // On Android P and later, processes may not share one WebView data directory.
            if (!Objects.equals(packageName, processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // This step comes first because the suffix must be set before any WebView is used in the
        // process.
        initWebViewDataSuffix();

        // 初始化第三方库
        initLibraries();

        // Utils工具类
        Utils.init(this);

        // 适配相关
        AutoSize.checkAndInit(this);
        AutoSizeCompat.autoConvertDensityOfGlobal(Resources.getSystem());
        AutoSizeConfig.getInstance().setCustomFragment(true);

    }
}
