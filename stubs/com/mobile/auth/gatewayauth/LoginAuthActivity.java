// Stand-in for the Aliyun number-auth SDK's auth page (com.mobile.auth.gatewayauth, vendor AAR not on
// Maven): the app's AuthRegisterXmlConfig layouts on top, the masked device number, the login button
// and the privacy box with the app's two agreements, from the AuthUIConfig set on the helper. With the
// box unticked, the login button opens the privacy alert, whose button ticks the box and logs in.
package com.mobile.auth.gatewayauth;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LoginAuthActivity extends Activity {
    private CheckBox privacyBox;
    private AlertDialog privacyAlert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PhoneNumberAuthHelper helper = PhoneNumberAuthHelper.current();
        helper.page = this;
        AuthUIConfig config = helper.authUIConfig != null ? helper.authUIConfig : new AuthUIConfig.Builder().create();

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        for (AuthRegisterXmlConfig xml : helper.xmlConfigs) {
            View view = LayoutInflater.from(this).inflate(xml.layoutId, root, false);
            root.addView(view);
            if (xml.delegate != null) {
                xml.delegate.attach(view);
            }
        }

        TextView number = new TextView(this);
        // The number is fixed in this stub, whereas the SDK's auth page shows the SIM's masked
        // number as given by the carrier gateway.
        number.setText("139****0000");
        number.setTextColor(colorOf(config.get("NumberColor"), Color.BLACK));
        number.setTextSize(20);
        number.setGravity(Gravity.CENTER);
        root.addView(number, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Button login = new Button(this);
        login.setText(config.getString("LogBtnText", "本机号码一键登录"));
        // Unlike the SDK's auth page, a tap here sends no event to the helper's
        // AuthUIControlClickListener; it only logs in or opens the privacy alert.
        login.setOnClickListener(v -> {
            if (privacyBox.isChecked()) {
                helper.onLoginClicked();
            } else if (config.getBoolean("PrivacyAlertIsNeedShow", false)) {
                showPrivacyAlert(helper, config);
            }
        });
        root.addView(login, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        privacyBox = new CheckBox(this);
        privacyBox.setChecked(config.getBoolean("PrivacyState", false));
        // Only the agreement names appear, as plain text that opens nothing, whereas on the SDK's
        // page each agreement name is a link to its page.
        privacyBox.setText("我已阅读并同意" + privacyNames(config));
        privacyBox.setTextColor(Color.GRAY);
        Object checked = config.get("CheckedImgDrawable");
        Object unchecked = config.get("UncheckedImgDrawable");
        if (checked instanceof Drawable && unchecked instanceof Drawable) {
            android.graphics.drawable.StateListDrawable box = new android.graphics.drawable.StateListDrawable();
            box.addState(new int[]{android.R.attr.state_checked}, (Drawable) checked);
            box.addState(new int[]{}, (Drawable) unchecked);
            privacyBox.setButtonDrawable(box);
        }
        root.addView(privacyBox, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);
    }

    boolean isPrivacyChecked() {
        return privacyBox != null && privacyBox.isChecked();
    }

    void dismissPrivacyAlert() {
        if (privacyAlert != null) {
            privacyAlert.dismiss();
            privacyAlert = null;
        }
    }

    @Override
    public void onBackPressed() {
        PhoneNumberAuthHelper.current().onBackPressed(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissPrivacyAlert();
        PhoneNumberAuthHelper helper = PhoneNumberAuthHelper.current();
        if (helper.page == this) {
            helper.page = null;
        }
    }

    private void showPrivacyAlert(PhoneNumberAuthHelper helper, AuthUIConfig config) {
        privacyAlert = new AlertDialog.Builder(this)
                .setMessage("请阅读并同意" + privacyNames(config))
                .setPositiveButton(config.getString("PrivacyAlertBtnContent", "同意并登录"), (dialog, which) -> {
                    privacyBox.setChecked(true);
                    if (config.getBoolean("PrivacyAlertIsNeedAutoLogin", false)) {
                        helper.onLoginClicked();
                    }
                })
                .create();
        privacyAlert.show();
    }

    private static String privacyNames(AuthUIConfig config) {
        Object one = config.get("AppPrivacyOne");
        Object two = config.get("AppPrivacyTwo");
        Object connect = config.get("PrivacyConectTexts");
        String joint = connect instanceof String[] && ((String[]) connect).length > 0 ? ((String[]) connect)[0] : "和";
        StringBuilder text = new StringBuilder();
        if (one instanceof Object[]) {
            text.append(((Object[]) one)[0]);
        }
        if (two instanceof Object[]) {
            text.append(joint).append(((Object[]) two)[0]);
        }
        return text.toString();
    }

    private static int colorOf(Object value, int fallback) {
        return value instanceof Integer ? (Integer) value : fallback;
    }
}
