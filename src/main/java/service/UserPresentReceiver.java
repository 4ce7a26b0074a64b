/*
 * Reacts to the system user-present broadcast, sent once the user unlocks the device, by posting a
 * null payload on the "event_clear_lock" LiveEventBus channel for its observers.
 */
package service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.blankj.utilcode.util.ObjectUtils;
import com.jeremyliao.liveeventbus.LiveEventBus;

public final class UserPresentReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        // Null intents and any other action are ignored; ObjectUtils.equals also copes with a null
        // action.
        if (intent == null || !ObjectUtils.equals("android.intent.action.USER_PRESENT", intent.getAction())) {
            return;
        }
        LiveEventBus.get("event_clear_lock").post(null);
    }
}
