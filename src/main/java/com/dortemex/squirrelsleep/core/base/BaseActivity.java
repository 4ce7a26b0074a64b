/*
 * Base activity that reports each page's show and quit to VolcanoLoggerTracker as "page_event" and
 * times how long the page lived. onCreate injects ARouter fields, stamps the start time once,
 * reads the source channel from the launch intent and reports "show". onNewIntent clears the stop
 * and destroy guards, stamps the start again and reports "show" again. onStop stamps the stop
 * time, and onDestroy stamps the destroy time, drops pending handler messages and reports "quit"
 * with the elapsed milliseconds.
 */
package com.dortemex.squirrelsleep.core.base;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Window;

import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dortemex.squirrelsleep.core.logger.VolcanoLoggerTracker;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseActivity extends AppCompatActivity {
    public static final String TAG = "BaseActivity";
    public static final boolean DEBUG = false;

    /**
     * Intent extra key whose string value becomes the "source" field; a missing, null or blank
     * value leaves that key out of every event.
     */
    public static final String EXTRA_FROM = "extra_from";

    // 页面状态标记
    private boolean started = false;
    /**
     * These guards make onStop and onDestroy stamp their times once. Only onNewIntent clears them,
     * so after a restart stopTime still holds the first stop.
     */
    private boolean stopped = false;
    private boolean destroyed = false;

    // 来源渠道
    protected String source;

    /**
     * Bound to the main looper for work that subclasses post; onDestroy removes every pending
     * callback and message so none of it runs after the activity is gone.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());

    // 页面开始显示时间戳
    private long startTime = 0;
    // 页面结束显示时间戳
    private long stopTime = 0;
    // 页面销毁时间戳
    private long destroyTime = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 注入框架
        ARouter.getInstance().inject(this);

        // started is never cleared, so only the first onCreate of this instance sets startTime;
        // onNewIntent stamps it again without this check.
        if (!started) {
            started = true;
            // 记录页面开始时间
            startTime = SystemClock.elapsedRealtime();
        }

        Intent intent = getIntent();
        if (intent != null) {
            // 获取来源渠道
            source = intent.getStringExtra(EXTRA_FROM);
        }

        // 上报【页面显示事件】
        Map<String, Object> params1 = new HashMap<>();
        params1.put("page_name", getPageName());
        if (source != null && !source.isBlank()) {
            params1.put("source", source);
        }
        params1.put("action", "show");
        VolcanoLoggerTracker.getInstance().trackEvent("page_event", params1);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // 记录页面开始时间
        startTime = SystemClock.elapsedRealtime();

        destroyed = false;
        stopped = false;

        Intent i = getIntent();
        if (i != null) {
            // 获取来源渠道
            source = i.getStringExtra(EXTRA_FROM);
        }

        // 上报【页面显示事件】
        Map<String, Object> params1 = new HashMap<>();
        params1.put("page_name", getPageName());
        if (source != null && !source.isBlank()) {
            params1.put("source", source);
        }
        params1.put("action", "show");
        VolcanoLoggerTracker.getInstance().trackEvent("page_event", params1);

    }

    @Override
    protected void onStop() {
        super.onStop();

        // 触发页面结束事件
        if (!stopped) {
            stopped = true;

            // 记录结束时间
            stopTime = SystemClock.elapsedRealtime();

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 触发页面销毁事件
        if (!destroyed) {
            destroyed = true;

            // 记录页面销毁时间
            destroyTime = SystemClock.elapsedRealtime();
        }

        // 清除所有消息
        handler.removeCallbacksAndMessages(null);

        // 上报【页面结束事件】
        Map<String, Object> params2 = new HashMap<>();
        params2.put("page_name", getPageName());
        if (source != null && !source.isBlank()) {
            params2.put("source", source);
        }
        params2.put("action", "quit");
        // Total life in milliseconds: for example, a start of 10 000 and a destroy of 25 500 give
        // 15 500. The value sent is -1 while either stamp is still 0.
        params2.put("time", getTotalDuration());
        VolcanoLoggerTracker.getInstance().trackEvent("page_event", params2);
    }

    protected abstract String getPageName();

    /**
     * 计算总持续时间
     */
    private long getTotalDuration() {
        // Both stamps come from elapsedRealtime, which keeps counting through deep sleep and
        // ignores wall-clock changes, so the difference is a true interval.
        return startTime > 0 && destroyTime > 0 ? destroyTime - startTime : -1;
    }

    /**
     * 计算可见持续时间
     */
    private long getVisibleDuration() {
        // Same rule as getTotalDuration, but it ends at the first onStop: a start of 2 000 and a
        // stop of 9 000 give 7 000.
        return startTime > 0 && stopTime > 0 ? stopTime - startTime : -1;
    }

    /**
     * 设置状态栏颜色
     */
    protected void setStatusBarColor2(@ColorRes int id) {
        // Below API 23 the method returns without changing the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(id));
        }
    }
}
