// Stand-in for ARouter (Alibaba routing library, whose route tables its annotation processor builds
// from the app's dex; that processor and dex are absent here): keeps the application, does no
// @Autowired injection (the app has none), and routes a path to the manifest activity whose
// @Route carries it (see Postcard). No class of the app implements an IProvider service, so
// navigation(Class) finds none and returns null.
package com.alibaba.android.arouter.launcher;

import android.app.Application;
import android.util.Log;

import com.alibaba.android.arouter.facade.Postcard;

public final class ARouter {
    private static final String TAG = "ARouter";
    private static final ARouter INSTANCE = new ARouter();
    private static volatile Application application;

    private ARouter() {
    }

    public static void init(Application app) {
        application = app;
    }

    public static ARouter getInstance() {
        if (application == null) {
            throw new IllegalStateException("ARouter::Init::Invoke init(context) first!");
        }
        return INSTANCE;
    }

    public void inject(Object thiz) {
        // no-op: no field in the app is marked @Autowired
    }

    public Postcard build(String path) {
        return new Postcard(application, path);
    }

    public <T> T navigation(Class<? extends T> service) {
        Log.w(TAG, "No provider registered for " + service.getName());
        return null;
    }
}
