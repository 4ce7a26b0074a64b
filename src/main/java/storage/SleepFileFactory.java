/*
 * Builds a fresh, timestamp-named .pcm file path under the app's files directory, grouped by
 * record id and then by sound category, creating both directory levels along the way. Only the
 * directories are made; the file itself is left for the caller to create.
 */
package storage;

import com.blankj.utilcode.util.Utils;

import java.io.File;

public abstract class SleepFileFactory {
    public static File createAudioFile(long recordId, int type) {
        File filesDir = Utils.getApp().getFilesDir();
        StringBuilder path = new StringBuilder();
        path.append(filesDir.getAbsolutePath());
        path.append("/sleep/");
        path.append(recordId);
        File recordDir = new File(path.toString());
        if (!recordDir.exists()) {
            recordDir.mkdirs();
        }
        path.append("/");
        String typeName;
        // Types 1, 2 and 3 map to named folders; any other value, including 0, falls through to
        // Environment.
        if (type == 1) {
            typeName = "Speech";
        } else if (type == 2) {
            typeName = "Snoring";
        } else if (type == 3) {
            typeName = "Cough";
        } else {
            typeName = "Environment";
        }
        path.append(typeName);
        File typeDir = new File(path.toString());
        if (!typeDir.exists()) {
            typeDir.mkdirs();
        }
        // For recordId 42 and type 2 this returns <filesDir>/sleep/42/Snoring/<currentMillis>.pcm,
        // so two calls in the same millisecond yield the same path.
        return new File(path.append("/").append(System.currentTimeMillis()).append(".pcm").toString());
    }
}
