/*
 * Forwards a message to LogUtils debug output, passing the tag first.
 */
package analysis;

import com.blankj.utilcode.util.LogUtils;

public abstract class LogHelper {
    public static final void log(String message, String tag) {
        LogUtils.d(tag, message);
    }
}
