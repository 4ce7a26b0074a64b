// Stand-in for the Aliyun number-auth SDK (com.mobile.auth.gatewayauth, vendor AAR not on Maven; the
// real one asks the carrier's gateway for the SIM's number). Here the device always has a number:
// - checkEnvAvailable answers "600024" (supported) once for each SDK secret; a check repeated with a
//   secret already answered sends no second answer.
// - getLoginToken opens the auth page (LoginAuthActivity), built from the AuthUIConfig and the
//   AuthRegisterXmlConfig layouts set here. Its login button, with the privacy box ticked, answers
//   "600000" with a token fixed for the secret, so the same device number logs in each time.
// - accelerateLoginPage has nothing to fetch from a carrier, so the page is ready at once.
// Answers reach the listener set last, on the main thread.
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class PhoneNumberAuthHelper {
    private static PhoneNumberAuthHelper instance;

    private final Context appContext;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final PnsReporter reporter = new PnsReporter();
    private TokenResultListener authListener;
    private String sdkInfo;
    private String checkedSdkInfo;
    private boolean userControlAuthPageCancel;
    AuthUIConfig authUIConfig;
    final List<AuthRegisterXmlConfig> xmlConfigs = new ArrayList<>();
    AuthUIControlClickListener uiClickListener;
    LoginAuthActivity page;

    private PhoneNumberAuthHelper(Context appContext) {
        this.appContext = appContext;
    }

    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) {
            instance = new PhoneNumberAuthHelper(context.getApplicationContext());
        }
        instance.authListener = listener;
        return instance;
    }

    public PnsReporter getReporter() {
        return reporter;
    }

    public void setAuthSDKInfo(String info) {
        sdkInfo = info;
    }

    public void setAuthListener(TokenResultListener listener) {
        authListener = listener;
    }

    public void checkEnvAvailable(int type) {
        if (sdkInfo == null || sdkInfo.isEmpty()) {
            answer(false, "600017", "SDK密钥为空", null);
            return;
        }
        if (sdkInfo.equals(checkedSdkInfo)) {
            return;
        }
        checkedSdkInfo = sdkInfo;
        answer(true, "600024", "终端支持认证", null);
    }

    /**
     * The timeout is ignored here: the page opens at once and no timeout failure is ever answered,
     * unlike the SDK, which gives up when no token arrives within the timeout.
     */
    public void getLoginToken(Context context, int timeout) {
        Intent intent = new Intent(context, LoginAuthActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Nothing is prefetched, so this always succeeds with a null vendor and onTokenFailed is never
     * called, unlike the SDK, whose prefetch can fail.
     */
    public void accelerateLoginPage(int timeout, PreLoginResultListener listener) {
        main.post(() -> listener.onTokenSuccess(null));
    }

    /**
     * Empty in this stub: the page keeps its default orientation, whereas the SDK uses this flag
     * for a landscape full-screen auth page.
     */
    public void keepAuthPageLandscapeFullSreen(boolean keep) {
    }

    public void userControlAuthPageCancel() {
        userControlAuthPageCancel = true;
    }

    public void closeAuthPageReturnBack(boolean close) {
    }

    public void quitLoginPage() {
        if (page != null) {
            page.finish();
            page = null;
        }
    }

    public void quitPrivacyPage() {
        if (page != null) {
            page.dismissPrivacyAlert();
        }
    }

    /**
     * Does nothing here, since this page never shows a loading view; the SDK hides the loading
     * shown after the login button is tapped.
     */
    public void hideLoginLoading() {
    }

    public void setAuthUIConfig(AuthUIConfig config) {
        authUIConfig = config;
    }

    public void addAuthRegisterXmlConfig(AuthRegisterXmlConfig config) {
        xmlConfigs.add(config);
    }

    public void removeAuthRegisterXmlConfig() {
        xmlConfigs.clear();
    }

    public void removeAuthRegisterViewConfig() {
    }

    public void removePrivacyRegisterXmlConfig() {
    }

    public void removePrivacyAuthRegisterViewConfig() {
    }

    public void setUIClickListener(AuthUIControlClickListener listener) {
        uiClickListener = listener;
    }

    public boolean queryCheckBoxIsChecked() {
        if (page != null) {
            return page.isPrivacyChecked();
        }
        return authUIConfig != null && authUIConfig.getBoolean("PrivacyState", false);
    }

    static PhoneNumberAuthHelper current() {
        return instance;
    }

    /** The login button with the privacy box ticked: the token of this secret. */
    void onLoginClicked() {
        answer(true, "600000", "获取token成功", "onekey-token-" + sdkInfo);
    }

    /** Back on the auth page: the app handles it when it asked for userControlAuthPageCancel. */
    void onBackPressed(LoginAuthActivity activity) {
        if (userControlAuthPageCancel) {
            if (uiClickListener != null) {
                uiClickListener.onClick("700011", activity, null);
            }
        } else {
            quitLoginPage();
            answer(false, "700000", "用户取消登录", null);
        }
    }

    private void answer(boolean success, String code, String msg, String token) {
        String json;
        try {
            JSONObject object = new JSONObject().put("code", code).put("msg", msg);
            if (token != null) {
                object.put("token", token);
            }
            json = object.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        main.post(() -> {
            TokenResultListener listener = authListener;
            if (listener == null) {
                return;
            }
            if (success) {
                listener.onTokenSuccess(json);
            } else {
                listener.onTokenFailed(json);
            }
        });
    }
}
