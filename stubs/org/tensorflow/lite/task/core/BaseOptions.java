// Stand-in for TensorFlow Lite Task's BaseOptions (native TFLite can't run here): keeps the
// settings the callers make; the stand-in classifier runs on the calling thread either way.
package org.tensorflow.lite.task.core;

public final class BaseOptions {
    private final int numThreads;
    private final boolean useNnapi;

    private BaseOptions(Builder builder) {
        this.numThreads = builder.numThreads;
        this.useNnapi = builder.useNnapi;
    }

    public static Builder builder() {
        return new Builder();
    }

    public int getNumThreads() {
        return numThreads;
    }

    public boolean getUseNnapi() {
        return useNnapi;
    }

    public static final class Builder {
        private int numThreads = -1;
        private boolean useNnapi;

        public Builder setNumThreads(int numThreads) {
            this.numThreads = numThreads;
            return this;
        }

        public Builder useNnapi() {
            this.useNnapi = true;
            return this;
        }

        public BaseOptions build() {
            return new BaseOptions(this);
        }
    }
}
