// Stand-in for ARouter (Alibaba routing library, whose route tables its annotation processor builds
// from the app's dex; that processor and dex are absent here): keeps the application, does no
// @Autowired injection (the app has none), and routes a path to the manifest activity whose
// @Route carries it (see Postcard). navigation(Class) hands out the app's IProvider for a service
// interface: the implementation the manifest names in an <application> meta-data entry whose name
// is the interface's class name (the route table would name it in ARouter), made once and
// initialised with the application.
package com.alibaba.android.arouter.launcher;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.template.IProvider;

import java.util.HashMap;
import java.util.Map;

public final class ARouter {
    private static final String TAG = "ARouter";
    private static final ARouter INSTANCE = new ARouter();
    private static volatile Application application;
    private final Map<Class<?>, Object> providers = new HashMap<>();

    private ARouter() {
    }

    public static void init(Application app) {
        application = app;
    }

    public static ARouter getInstance() {
        // ARouter throws its own InitException here with the same message, so code that catches
        // that type would not catch this IllegalStateException.
        if (application == null) {
            throw new IllegalStateException("ARouter::Init::Invoke init(context) first!");
        }
        return INSTANCE;
    }

    public void inject(Object thiz) {
        // no-op: no field in the app is marked @Autowired
    }

    /**
     * Any path is accepted here, including an empty one, whereas ARouter throws a HandlerException
     * for an empty path.
     */
    public Postcard build(String path) {
        return new Postcard(application, path);
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T navigation(Class<? extends T> service) {
        Object provider = providers.get(service);
        if (provider == null) {
            String impl = null;
            try {
                ApplicationInfo info = application.getPackageManager()
                        .getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
                if (info.metaData != null) {
                    impl = info.metaData.getString(service.getName());
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.w(TAG, "No package info", e);
            }
            if (impl == null) {
                Log.w(TAG, "No provider registered for " + service.getName());
                return null;
            }
            try {
                provider = Class.forName(impl).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                Log.e(TAG, "Can not create provider " + impl, e);
                return null;
            }
            if (provider instanceof IProvider) {
                ((IProvider) provider).init(application);
            }
            providers.put(service, provider);
        }
        return (T) provider;
    }
}
