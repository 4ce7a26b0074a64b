// Stand-in for TensorFlow Lite Support's Category (the native TFLite task library can't run
// here): one label of a classification head with its index and score.
package org.tensorflow.lite.support.label;

public final class Category {
    private final int index;
    /**
     * Only the label is kept, while the library's Category also carries a display name.
     */
    private final String label;
    private final float score;

    public Category(int index, String label, float score) {
        this.index = index;
        this.label = label;
        this.score = score;
    }

    public int getIndex() {
        return index;
    }

    public String getLabel() {
        return label;
    }

    public float getScore() {
        return score;
    }

    @Override
    public String toString() {
        return "<Category \"" + label + "\" (index=" + index + " score=" + score + ")>";
    }
}
