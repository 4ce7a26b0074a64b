// Stand-in for com.nirvana.tools.core (a vendor library of the Aliyun number-auth SDK, not on Maven):
// hands out the running application.
package com.nirvana.tools.core;

import android.content.Context;

public class ComponentSdkCore {
    public static Context getApplicationContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
