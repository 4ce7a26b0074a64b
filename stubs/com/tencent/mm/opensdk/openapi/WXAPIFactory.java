// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk; the real one, on Maven Central, hands
// requests to the WeChat app, which is not on this device). Here WeChat is installed and answers at
// once, the way the WeChat app does: it starts the app's entry activity of the manifest
// (*.wxapi.WXEntryActivity for sign-in, *.wxapi.WXPayEntryActivity for pay) with the answer in its
// intent, and handleIntent there hands it to the activity's IWXAPIEventHandler.
// - sign-in (SendAuth.Req) answers ERR_OK with an auth code fixed for the app id, so the same WeChat
//   user signs in each time;
// - pay (PayReq) answers ERR_USER_CANCEL (unpaid); only a test's own setPaid(true) makes it ERR_OK.
// Intent extras (a test may start the entry activity with its own answer, e.g. ERR_USER_CANCEL):
// EXTRA_COMMAND_TYPE (ConstantsAPI.COMMAND_*), EXTRA_ERR_CODE, EXTRA_ERR_STR, EXTRA_CODE, EXTRA_STATE.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

public class WXAPIFactory {
    public static final String EXTRA_COMMAND_TYPE = "_wxapi_command_type";
    public static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    public static final String EXTRA_ERR_STR = "_wxapi_baseresp_errstr";
    public static final String EXTRA_CODE = "_wxapi_sendauth_resp_token";
    public static final String EXTRA_STATE = "_wxapi_sendauth_resp_state";

    private static boolean paid = false;

    /**
     * The checkSignature argument is ignored here, whereas the OpenSDK with true checks the
     * signing certificate of the installed WeChat app.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StubApi(context.getApplicationContext(), appId);
    }

    /** For tests only: whether WeChat pay answers paid. */
    public static void setPaid(boolean value) {
        paid = value;
    }

    private static final class StubApi implements IWXAPI {
        private final Context context;
        private String appId;
        private boolean registered;

        StubApi(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            if (appId == null || appId.isEmpty()) {
                return false;
            }
            this.appId = appId;
            registered = true;
            return true;
        }

        @Override
        public void unregisterApp() {
            registered = false;
        }

        @Override
        public boolean isWXAppInstalled() {
            // Always true in this stub; the OpenSDK answers true only when the WeChat app is
            // actually installed on the device.
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!registered) {
                return false;
            }
            Intent answer;
            if (req instanceof SendAuth.Req) {
                answer = entry(".wxapi.WXEntryActivity");
                if (answer == null) {
                    return false;
                }
                answer.putExtra(EXTRA_COMMAND_TYPE, ConstantsAPI.COMMAND_SENDAUTH);
                answer.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
                answer.putExtra(EXTRA_CODE, "wxcode-" + appId);
                answer.putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
            } else if (req instanceof PayReq) {
                answer = entry(".wxapi.WXPayEntryActivity");
                if (answer == null) {
                    return false;
                }
                answer.putExtra(EXTRA_COMMAND_TYPE, ConstantsAPI.COMMAND_PAY_BY_WX);
                answer.putExtra(EXTRA_ERR_CODE, paid ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL);
            } else {
                return false;
            }
            answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(answer);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra(EXTRA_COMMAND_TYPE)) {
                return false;
            }
            BaseResp resp;
            if (intent.getIntExtra(EXTRA_COMMAND_TYPE, 0) == ConstantsAPI.COMMAND_PAY_BY_WX) {
                resp = new PayResp();
            } else {
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = intent.getStringExtra(EXTRA_CODE);
                auth.state = intent.getStringExtra(EXTRA_STATE);
                resp = auth;
            }
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
            resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
            handler.onResp(resp);
            return true;
        }

        @Override
        public void detach() {
            registered = false;
        }

        /** The manifest activity whose class name ends with suffix, or null. */
        private Intent entry(String suffix) {
            try {
                PackageInfo info = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
                if (info.activities != null) {
                    for (ActivityInfo activity : info.activities) {
                        if (activity.name.endsWith(suffix)) {
                            return new Intent().setClassName(context, activity.name);
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException ignored) {
            }
            return null;
        }
    }
}
