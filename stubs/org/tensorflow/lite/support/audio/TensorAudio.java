// Stand-in for TensorFlow Lite Support's TensorAudio (native TFLite can't run here): a ring
// buffer holding the newest model-sized window of float samples in [-1, 1].
package org.tensorflow.lite.support.audio;

public final class TensorAudio {
    private final TensorAudioFormat format;
    private final float[] buffer;

    private TensorAudio(TensorAudioFormat format, int sampleCounts) {
        this.format = format;
        this.buffer = new float[sampleCounts * format.getChannels()];
    }

    public static TensorAudio create(TensorAudioFormat format, int sampleCounts) {
        return new TensorAudio(format, sampleCounts);
    }

    public TensorAudioFormat getFormat() {
        return format;
    }

    /** Appends the samples; the oldest ones drop out when the window is full. */
    public synchronized void load(float[] src, int offsetInFloat, int sizeInFloat) {
        // Nothing is checked here. The library rejects a size that is not a multiple of the
        // channel count with IllegalArgumentException, but this stub accepts it, and a range past
        // the end of src throws ArrayIndexOutOfBoundsException from arraycopy.
        if (sizeInFloat >= buffer.length) {
            System.arraycopy(src, offsetInFloat + sizeInFloat - buffer.length, buffer, 0, buffer.length);
            return;
        }
        int keep = buffer.length - sizeInFloat;
        System.arraycopy(buffer, sizeInFloat, buffer, 0, keep);
        System.arraycopy(src, offsetInFloat, buffer, keep, sizeInFloat);
    }

    /** 16-bit samples are scaled into [-1, 1) before loading. */
    public void load(short[] src, int offsetInShort, int sizeInShort) {
        float[] floats = new float[sizeInShort];
        for (int i = 0; i < sizeInShort; i++) {
            floats[i] = src[offsetInShort + i] / 32768.0f;
        }
        load(floats, 0, sizeInShort);
    }

    /** A copy of the current window, oldest sample first. */
    public synchronized float[] getSamples() {
        return buffer.clone();
    }

    public static final class TensorAudioFormat {
        private final int channels;
        private final int sampleRate;

        private TensorAudioFormat(int channels, int sampleRate) {
            this.channels = channels;
            this.sampleRate = sampleRate;
        }

        public static TensorAudioFormat create(int channels, int sampleRate) {
            return new TensorAudioFormat(channels, sampleRate);
        }

        public int getChannels() {
            return channels;
        }

        public int getSampleRate() {
            return sampleRate;
        }
    }
}
