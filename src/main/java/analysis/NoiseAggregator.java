/*
 * Records positive decibel readings. Each reading is kept with its timestamp in a synchronized
 * list and also added to per-minute EnvironmentSound buckets in two concurrent maps, keyed by a
 * "yyyy-MM-dd HH:mm" string. The list and map types allow addSample to be called from several
 * threads.
 */
package analysis;

import android.os.Build;

import com.blankj.utilcode.util.TimeUtils;
import com.sz.sleep.api.entity.upload.EnvironmentSound;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public final class NoiseAggregator {
    public final ConcurrentHashMap<String, EnvironmentSound> soundsByMinute = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, EnvironmentSound> soundsByMinuteAlt = new ConcurrentHashMap<>();
    public final List<SampleRecord> samples = Collections.synchronizedList(new ArrayList<>());

    public final void addSample(double decibel) {
        // Zero and negative readings are dropped before anything is stored.
        if (decibel <= 0.0d) {
            return;
        }
        samples.add(new SampleRecord(decibel, System.currentTimeMillis()));
        // Readings taken seconds apart within the same minute produce the same key and so share
        // one bucket.
        String minuteKey = TimeUtils.date2String(new Date(), "yyyy-MM-dd HH:mm");
        // On API 24 or later, computeIfAbsent creates a bucket only the first time a key is seen;
        // below that, the sample goes into this new object, which is never put in the map.
        EnvironmentSound sound = new EnvironmentSound(minuteKey);
        (Build.VERSION.SDK_INT >= 24 ? soundsByMinute.computeIfAbsent(minuteKey, k -> new EnvironmentSound(minuteKey)) : sound).addSample(decibel);

        String minuteKey2 = TimeUtils.date2String(new Date(), "yyyy-MM-dd HH:mm");
        EnvironmentSound sound2 = new EnvironmentSound(minuteKey2);
        (Build.VERSION.SDK_INT >= 24 ? soundsByMinuteAlt.computeIfAbsent(minuteKey, k -> new EnvironmentSound(minuteKey2)) : sound2).addSample(decibel);
    }
}
