// Stand-in for ARouter's Postcard: a route to one path. navigation() starts the activity of the
// app's manifest whose @Route(path) equals it. @Route is kept in the class file only (CLASS
// retention, for ARouter's annotation processor), so the path is read from the class file's
// RuntimeInvisibleAnnotations attribute.
package com.alibaba.android.arouter.facade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class Postcard {
    private static final String TAG = "ARouter";

    private final Context context;
    private final String path;

    public Postcard(Context context, String path) {
        this.context = context;
        this.path = path;
    }

    /** Starts the routed activity from the application context; returns null, as ARouter does for activities. */
    public Object navigation() {
        return navigation(context);
    }

    /**
     * Starts the activity with no extras, interceptors or callback. A null context throws here,
     * whereas ARouter falls back to its application context.
     */
    public Object navigation(Context from) {
        Class<?> target = findActivity();
        // An unknown path only logs a warning here. ARouter also calls the callback's onLost or
        // its DegradeService, and shows a toast in debug mode.
        if (target == null) {
            Log.w(TAG, "No activity is routed to " + path);
            return null;
        }
        Intent intent = new Intent(from, target);
        if (!(from instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        from.startActivity(intent);
        return null;
    }

    private Class<?> findActivity() {
        ActivityInfo[] activities;
        try {
            activities = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        if (activities == null) {
            return null;
        }
        for (ActivityInfo info : activities) {
            try {
                Class<?> clazz = Class.forName(info.name);
                if (path.equals(routePath(clazz))) {
                    return clazz;
                }
            } catch (ClassNotFoundException | IOException ignored) {
                // declared in the manifest, not in this build
            }
        }
        return null;
    }

    private static final String ROUTE = "Lcom/alibaba/android/arouter/facade/annotation/Route;";

    /** The path of the class's @Route, or null. */
    static String routePath(Class<?> clazz) throws IOException {
        InputStream raw = clazz.getClassLoader().getResourceAsStream(clazz.getName().replace('.', '/') + ".class");
        if (raw == null) {
            return null;
        }
        try (DataInputStream in = new DataInputStream(raw)) {
            in.readInt();                                   // magic
            in.readUnsignedShort();                         // minor
            in.readUnsignedShort();                         // major
            int count = in.readUnsignedShort();
            String[] utf8 = new String[count];
            for (int i = 1; i < count; i++) {
                int tag = in.readUnsignedByte();
                switch (tag) {
                    case 1: utf8[i] = in.readUTF(); break;
                    case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18: in.skipBytes(4); break;
                    case 5: case 6: in.skipBytes(8); i++; break;
                    case 7: case 8: case 16: case 19: case 20: in.skipBytes(2); break;
                    case 15: in.skipBytes(3); break;
                    default: throw new IOException("constant pool tag " + tag);
                }
            }
            in.skipBytes(6);                                // access, this, super
            in.skipBytes(2 * in.readUnsignedShort());       // interfaces
            for (int member = 0; member < 2; member++) {    // fields, then methods
                int members = in.readUnsignedShort();
                for (int m = 0; m < members; m++) {
                    in.skipBytes(6);
                    skipAttributes(in);
                }
            }
            int attributes = in.readUnsignedShort();
            for (int a = 0; a < attributes; a++) {
                String name = utf8[in.readUnsignedShort()];
                int length = in.readInt();
                if (!"RuntimeInvisibleAnnotations".equals(name)) {
                    in.skipBytes(length);
                    continue;
                }
                int annotations = in.readUnsignedShort();
                for (int n = 0; n < annotations; n++) {
                    String type = utf8[in.readUnsignedShort()];
                    int pairs = in.readUnsignedShort();
                    for (int p = 0; p < pairs; p++) {
                        String element = utf8[in.readUnsignedShort()];
                        int valueTag = in.readUnsignedByte();
                        if (valueTag == 's' && ROUTE.equals(type) && "path".equals(element)) {
                            return utf8[in.readUnsignedShort()];
                        }
                        skipElementValue(in, valueTag);
                    }
                }
            }
        }
        return null;
    }

    private static void skipAttributes(DataInputStream in) throws IOException {
        int count = in.readUnsignedShort();
        for (int i = 0; i < count; i++) {
            in.skipBytes(2);
            in.skipBytes(in.readInt());
        }
    }

    private static void skipElementValue(DataInputStream in, int tag) throws IOException {
        switch (tag) {
            case 'e': in.skipBytes(4); break;
            case '@':
                in.skipBytes(2);
                int pairs = in.readUnsignedShort();
                for (int p = 0; p < pairs; p++) {
                    in.skipBytes(2);
                    skipElementValue(in, in.readUnsignedByte());
                }
                break;
            case '[':
                int values = in.readUnsignedShort();
                for (int v = 0; v < values; v++) {
                    skipElementValue(in, in.readUnsignedByte());
                }
                break;
            default: in.skipBytes(2);
        }
    }
}
