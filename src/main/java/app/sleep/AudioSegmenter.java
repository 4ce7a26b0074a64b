/*
 * Groups sound into at most one segment per clock hour, and each segment stores the maxDecibel
 * value held when it was cut. startSegment saves that value and then sets maxDecibel back to zero.
 * toDecibels turns a raw PCM buffer into a log-scaled loudness score.
 */
package app.sleep;

import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.TimeUtils;

import java.util.ArrayList;

import model.SoundSegment;

public
final class AudioSegmenter
{
    public final ArrayList segments = new ArrayList();
    public double maxDecibel = 0.0D;

    /**
     * Adds a segment only when the list is empty or the hour of the last segment differs from the
     * current hour. For example, a last segment at 14:50 with now at 15:02 adds one, while now at
     * 14:59 adds none. maxDecibel is reset in both cases.
     */
    public final void startSegment(int amp)
    {
        long currentTimeMillis = System.currentTimeMillis();
        String label = TimeUtils.millis2String(currentTimeMillis, "HH");

        if (!this.segments.isEmpty())
        {
            // only one segment per hour
            if (!ObjectUtils.equals(TimeUtils.millis2String(((SoundSegment) segments.get(segments.size() - 1)).timestamp, "HH"), label))
            {
                this.segments.add(new SoundSegment((int) this.maxDecibel, currentTimeMillis));
            }
        }
        else
        {
            this.segments.add(new SoundSegment((int) this.maxDecibel, currentTimeMillis));
        }
        this.maxDecibel = 0.0D;
    }

    /**
     * Sample values of 32768 and above are mapped to 65535 minus the value. The sum of magnitudes
     * is divided by the byte length and then by 2, and the result is log10(x+1)*25. An all-zero
     * buffer gives 0. An odd-length buffer throws ArrayIndexOutOfBoundsException.
     */
    public static double toDecibels(byte[] buffer) {
        double sum = 0.0D;

        // 16-bit little-endian PCM samples
        for (int index = 0; index < buffer.length; index += 2) {
            int lb = buffer[index] & 255;
            int hb = buffer[index + 1] & 255;
            int sample = (hb << 8) + lb;
            if (sample >= 32768) {
                sample = 65535 - sample;
            }

            sum += (double) Math.abs(sample);
        }
        double dbAverage = sum / (double) buffer.length / 2.0D;
        dbAverage = Math.log10(dbAverage + 1.0D);
        return dbAverage * 25.0D;
    }

    /**
     * Removes the last segment only if it started less than 600000 ms ago. An empty list is left
     * unchanged.
     */
    public final void dropRecentSegment() {
        if (this.segments.size() > 0) {
            long elapsedTime = System.currentTimeMillis() - ((SoundSegment) this.segments.get(this.segments.size() - 1)).timestamp;
            long minDuration = Math.abs(600000);
            if (elapsedTime < minDuration) {
                this.segments.remove(this.segments.size() - 1);
            }
        }
    }
}
