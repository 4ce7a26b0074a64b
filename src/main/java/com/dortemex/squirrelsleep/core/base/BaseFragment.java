/*
 * Fragment base that can postpone filling its layout until the page is marked user-visible, and
 * that reports page show and quit events. When shouldWrapWithContainer returns true, onCreateView
 * hands back an empty FrameLayout, and ensureViewInflated inflates the content into it and runs
 * initViews once that container exists and setUserVisibleHint has reported visibility; otherwise
 * the layout is inflated at once and initViews runs in onViewCreated. The final lifecycle methods
 * keep the started and shown flags and call the overridable onPageStart, onPageStop, onPageShow
 * and onPageHide hooks, while onResume and onPause send "page_event" with "show" and "quit".
 * setUserVisibleHint replays the start and show hooks, or the hide and stop hooks, when visibility
 * flips while those flags are set.
 */
package com.dortemex.squirrelsleep.core.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dortemex.squirrelsleep.core.logger.VolcanoLoggerTracker;

import java.util.HashMap;
import java.util.Map;

/**
 * 支持懒加载的Fragment基类
 */
public abstract class BaseFragment extends Fragment {
    private static final boolean DEBUG = false;
    private static final String TAG = "BaseFragmentNew";
    // 视图容器
    private FrameLayout container = null;
    // 是否填充了视图
    public boolean viewInflated = false;
    // 是否已经创建的标记
    private boolean created = false;
    // 是否对用户可见的标记
    private boolean userVisible = false;
    /**
     * started spans onStart to onStop and shown spans onResume to onPause; setUserVisibleHint
     * reads them to decide which hooks to replay.
     */
    private boolean started = false;
    private boolean shown = false;
    private long startTime = 0;
    private long endTime = 0;
    /**
     * Tied to the looper of the thread that constructs the fragment; onDestroyView drops its
     * pending messages.
     */
    protected Handler handler = new Handler(Looper.myLooper());

    @NonNull
    private String getSimpleClassName() {
        return this.getClass().getSimpleName();
    }

    private long getPageDuration() {
        // Milliseconds between the last onPageStart and onPageStop stamps: for example, 1 000 to 4
        // 000 gives 3 000. The result is -1 while either stamp is 0.
        return startTime > 0 && endTime > 0 ? endTime - startTime : -1;
    }

    /**
     * 是否需要在填充视图外面包裹一层容器
     */
    protected boolean shouldWrapWithContainer() {
        // The default of false means the layout is inflated in onCreateView and no lazy filling
        // happens.
        return false;
    }

    protected abstract
    @LayoutRes
    int getLayoutId();

    /**
     * 返回自己页面的名字
     */
    protected abstract String getPageName();

    @Nullable
    private View inflateContent(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return this.createView(inflater, container, savedInstanceState);
    }

    /**
     * 创建内容view
     */
    @Nullable
    protected View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false, so the parent only supplies layout params; the caller, either the
        // fragment manager or ensureViewInflated, attaches the view.
        return inflater.inflate(getLayoutId(), container, false);
    }

    /**
     * 初始化content内的控件
     */
    protected abstract void initViews();

    /**
     * hidePage, showPage, startPage and stopPage set their flag before calling the hook, so an
     * override already sees the new state.
     */
    private void hidePage() {
        this.shown = false;
        this.onPageHide();
    }

    private void showPage() {
        this.shown = true;
        this.onPageShow();
    }

    private void startPage() {
        this.started = true;
        this.onPageStart();
    }

    private void stopPage() {
        this.started = false;
        this.onPageStop();
    }

    /**
     * 如果使用容器且未实例化，实例化显示视图
     */
    private void ensureViewInflated() {
        // viewInflated keeps A0 and r2 from inflating twice. Only the wrapping path inflates here,
        // once onCreateView has made its container; the other path sets the flag in K0.
        if (!this.viewInflated && this.shouldWrapWithContainer() && this.container != null) {
            // 填充
            View contentView = inflateContent(LayoutInflater.from(this.getContext()), this.container, null);
            // createView may return null; the flag is still set below, so a null result is not
            // retried.
            if (contentView != null) {
                this.container.addView(contentView);
            }
            this.viewInflated = true;
            // The content's controls are set up once they are there.
            this.initViews();
        }
    }

    /**
     * 记录页面开始时间
     */
    @CallSuper
    protected void onPageStart() {
        // setUserVisibleHint calls these hooks directly, so an override that skips super loses the
        // start and end stamps.
        this.startTime = SystemClock.elapsedRealtime();
    }

    /**
     * 记录页面结束时间
     */
    @CallSuper
    protected void onPageStop() {
        this.endTime = SystemClock.elapsedRealtime();
    }

    /**
     * 页面显示回调
     */
    @CallSuper
    protected void onPageShow() {
    }

    /**
     * 页面隐藏回调
     */
    @CallSuper
    protected void onPageHide() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A visibility report that arrived before this point is kept in userVisible and applied
        // in onViewCreated, once the container is there.
        this.created = true;

        if (this.userVisible) {
            this.ensureViewInflated();
        }
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (this.shouldWrapWithContainer()) {
            // 返回容器，实际填充在页面可见时进行
            this.container = new FrameLayout(inflater.getContext());
            return this.container;
        } else {
            // Marking the view as inflated here makes ensureViewInflated do nothing on this path.
            this.viewInflated = true;
            return this.inflateContent(inflater, container, savedInstanceState);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // With created false, setUserVisibleHint only records visibility until onViewCreated runs.
        // The old container is dropped so the next view starts empty.
        this.created = false;
        this.viewInflated = false;
        this.container = null;
        this.handler.removeCallbacksAndMessages(null);
    }

    @Override
    public final void onPause() {
        super.onPause();

        this.hidePage();

        // 上报【页面隐藏事件】
        Map<String, Object> params2 = new HashMap<>();
        params2.put("page_name", getPageName());
        // This event is sent on every pause, whether or not the page is user-visible, and carries
        // no source or duration.
        params2.put("action", "quit");
        VolcanoLoggerTracker.getInstance().trackEvent("page_event", params2);
    }

    @Override
    public final void onResume() {
        super.onResume();

        this.showPage();

        // 上报【页面显示事件】
        Map<String, Object> params1 = new HashMap<>();
        params1.put("page_name", getPageName());
        params1.put("action", "show");
        VolcanoLoggerTracker.getInstance().trackEvent("page_event", params1);
    }

    @Override
    public final void onStart() {
        super.onStart();
        this.startPage();
    }

    @Override
    public final void onStop() {
        super.onStop();
        this.stopPage();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A view made again for a fragment that lives on counts as created again; a page already
        // visible fills its new container now.
        this.created = true;
        if (this.userVisible) {
            this.ensureViewInflated();
        }
        // On this path initViews runs after the view exists; the wrapping path calls it from
        // ensureViewInflated instead, once per inflated view.
        if (!this.shouldWrapWithContainer()) {
            this.initViews();
        }
    }

    /**
     * 可见性变化回调
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The old value makes the hooks fire only on a false-to-true or true-to-false change, not
        // on repeated hints.
        final boolean oldUserVisible = this.userVisible;

        // 变为可见
        if (isVisibleToUser) {
            this.userVisible = true;

            if (this.created) {
                this.ensureViewInflated();

                // 触发进入事件
                if (!oldUserVisible && this.started) {
                    // This calls the hook, not startPage, so started stays as the lifecycle set
                    // it. For example, a started and resumed page that is hinted visible gets
                    // onPageStart and then onPageShow.
                    this.onPageStart();
                }

                if (!oldUserVisible && this.shown) {
                    this.onPageShow();
                }

            }

            return;
        }

        // 由可见变为不可见
        this.userVisible = false;

        // The hooks run in the reverse order of showing: hide before stop.
        if (this.created && oldUserVisible) {
            if (this.shown) {
                this.onPageHide();
            }

            // 触发页面结束
            if (this.started) {
                this.onPageStop();
            }

        }
    }
}
