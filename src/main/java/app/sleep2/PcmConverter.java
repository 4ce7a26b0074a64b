/*
 * Converts float audio samples to little-endian signed 16-bit PCM bytes, two bytes per sample in
 * input order.
 */
package app.sleep2;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public abstract class PcmConverter {
    public static byte[] toPcm16(float[] samples) {
        byte[] bytes = new byte[samples.length * 2];
        ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        for (float sample : samples) {
            // NaN would otherwise round to 0 anyway, but mapping it explicitly keeps the silence
            // case obvious.
            if (Float.isNaN(sample)) {
                sample = 0.0f;
            }
            // Clamping to [-1, 1] before scaling makes out-of-range input saturate instead of
            // wrapping when cast to short.
            if (sample > 1.0f) {
                sample = 1.0f;
            }
            if (sample < -1.0f) {
                sample = -1.0f;
            }
            // For example 0.5f gives round(16383.5) = 16384, and -1.0f gives -32767.
            int value = Math.round(sample * 32767.0f);
            if (value > 32767) {
                value = 32767;
            }
            if (value < -32768) {
                value = -32768;
            }
            buffer.putShort((short) value);
        }
        return bytes;
    }
}
