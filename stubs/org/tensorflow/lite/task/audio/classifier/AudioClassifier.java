// Stand-in for TensorFlow Lite Task Audio's AudioClassifier. The real one runs a model (the
// app's sn.tflite, which is not in the tree) through native code that can't run here. This one
// keeps the model's interface (16000 Hz mono, 15600-sample window, YAMNet-style label indexes)
// and scores the window it is given from plain signal measures:
//   loudness  = RMS level in dBFS, mapped from -50 dB (0) to -20 dB (1);
//   pitch     = zero-crossing rate (low for snoring, middle for speech, high for noise bursts);
//   burstiness = peak / RMS (a cough is a short loud burst in a quieter window).
// Quiet windows score as "Silence"; nothing is fixed in advance.
package org.tensorflow.lite.task.audio.classifier;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.tensorflow.lite.support.audio.TensorAudio;
import org.tensorflow.lite.support.label.Category;
import org.tensorflow.lite.task.core.BaseOptions;

public final class AudioClassifier {
    public static final int SAMPLE_RATE = 16000;
    public static final int INPUT_SAMPLES = 15600;

    public static final int INDEX_SPEECH = 0;
    public static final int INDEX_SNORING = 38;
    public static final int INDEX_COUGH = 42;
    public static final int INDEX_SILENCE = 494;

    private final AudioClassifierOptions options;
    private boolean closed;

    private AudioClassifier(AudioClassifierOptions options) {
        this.options = options;
    }

    /** The model file is not read: the stand-in needs no weights. */
    public static AudioClassifier createFromFileAndOptions(Context context, String modelPath, AudioClassifierOptions options) {
        // No error is raised for a missing or unreadable modelPath, unlike the library, which
        // throws IOException when the model cannot be loaded.
        return new AudioClassifier(options);
    }

    public TensorAudio createInputTensorAudio() {
        return TensorAudio.create(getRequiredTensorAudioFormat(), INPUT_SAMPLES);
    }

    public TensorAudio.TensorAudioFormat getRequiredTensorAudioFormat() {
        return TensorAudio.TensorAudioFormat.create(1, SAMPLE_RATE);
    }

    public int getRequiredInputBufferSize() {
        // This is fixed at 15600, while the library reads the size from the model's input tensor
        // shape.
        return INPUT_SAMPLES;
    }

    /** A float, mono microphone recorder at the model's rate, holding two model windows. */
    public AudioRecord createAudioRecord() {
        int channelConfig = AudioFormat.CHANNEL_IN_MONO;
        int encoding = AudioFormat.ENCODING_PCM_FLOAT;
        int minBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, channelConfig, encoding);
        int bufferSize = Math.max(minBufferSize, INPUT_SAMPLES * 4 * 2);
        return new WindowAudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION, SAMPLE_RATE, channelConfig, encoding, bufferSize);
    }

    /**
     * Reports the buffer it was created with (in float frames) itself, so the size callers read
     * back does not depend on the platform's native recorder, which a JVM host lacks.
     */
    private static final class WindowAudioRecord extends AudioRecord {
        private final int frames;

        WindowAudioRecord(int source, int sampleRate, int channelConfig, int encoding, int bufferSizeInBytes) {
            super(source, sampleRate, channelConfig, encoding, bufferSizeInBytes);
            // The frame count is taken as bytes / 4 for mono float, so 15600 * 4 * 2 = 124800
            // bytes gives 31200 frames. The platform AudioRecord instead reports the buffer it
            // actually allocated, which can differ from the requested size.
            this.frames = bufferSizeInBytes / 4;
        }

        @Override
        public int getBufferSizeInFrames() {
            return frames;
        }
    }

    public List<Classifications> classify(TensorAudio tensor) {
        if (closed) {
            throw new IllegalStateException("AudioClassifier is closed");
        }
        float[] samples = tensor.getSamples();
        // The scores come from signal measures of the window rather than from running a model,
        // which is where the library gets them.
        List<Category> categories = score(samples);
        List<Category> kept = new ArrayList<>();
        for (Category category : categories) {
            if (category.getScore() >= options.scoreThreshold) {
                kept.add(category);
            }
            if (options.maxResults > 0 && kept.size() >= options.maxResults) {
                break;
            }
        }
        List<Classifications> result = new ArrayList<>();
        result.add(new Classifications(kept, 0));
        return result;
    }

    public void close() {
        closed = true;
    }

    /** All categories for the window, highest score first. */
    static List<Category> score(float[] samples) {
        double sumSquares = 0;
        float peak = 0;
        int crossings = 0;
        for (int i = 0; i < samples.length; i++) {
            float s = samples[i];
            sumSquares += s * s;
            peak = Math.max(peak, Math.abs(s));
            if (i > 0 && (samples[i - 1] >= 0) != (s >= 0)) {
                crossings++;
            }
        }
        double rms = samples.length == 0 ? 0 : Math.sqrt(sumSquares / samples.length);
        double db = rms > 0 ? 20 * Math.log10(rms) : -100;
        // Loudness stands in for what the model would infer. For example, -35 dBFS (RMS about
        // 0.0178) maps to 0.5, -20 dBFS or louder maps to 1, and -50 dBFS or quieter maps to 0.
        float loudness = clamp((float) ((db + 50) / 30));
        // crossings per sample: 100 Hz gives 0.0125, 1000 Hz 0.125, white noise about 0.5
        float zcr = samples.length > 1 ? crossings / (float) (samples.length - 1) : 0f;
        float crest = rms > 0 ? (float) (peak / rms) : 0f;

        float low = clamp(1f - zcr / 0.05f);
        float mid = clamp(1f - Math.abs(zcr - 0.12f) / 0.1f);
        float high = clamp((zcr - 0.2f) / 0.2f);
        float burst = clamp((crest - 4f) / 4f);

        List<Category> categories = new ArrayList<>();
        categories.add(new Category(INDEX_SNORING, "Snoring", loudness * low * (1f - burst * 0.5f)));
        categories.add(new Category(INDEX_SPEECH, "Speech", loudness * mid));
        categories.add(new Category(INDEX_COUGH, "Cough", loudness * Math.max(burst, high) * (1f - low)));
        categories.add(new Category(INDEX_SILENCE, "Silence", 1f - loudness));
        Collections.sort(categories, (a, b) -> Float.compare(b.getScore(), a.getScore()));
        return categories;
    }

    private static float clamp(float v) {
        return Math.max(0f, Math.min(1f, v));
    }

    public static final class AudioClassifierOptions {
        final float scoreThreshold;
        final int maxResults;
        final BaseOptions baseOptions;

        private AudioClassifierOptions(Builder builder) {
            this.scoreThreshold = builder.scoreThreshold;
            this.maxResults = builder.maxResults;
            this.baseOptions = builder.baseOptions;
        }

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            private float scoreThreshold = 0f;
            private int maxResults = -1;
            private BaseOptions baseOptions = BaseOptions.builder().build();

            public Builder setScoreThreshold(float scoreThreshold) {
                this.scoreThreshold = scoreThreshold;
                return this;
            }

            public Builder setMaxResults(int maxResults) {
                this.maxResults = maxResults;
                return this;
            }

            public Builder setBaseOptions(BaseOptions baseOptions) {
                this.baseOptions = baseOptions;
                return this;
            }

            public AudioClassifierOptions build() {
                return new AudioClassifierOptions(this);
            }
        }
    }
}
