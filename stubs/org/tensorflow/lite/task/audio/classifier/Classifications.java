// Stand-in for TensorFlow Lite Task's Classifications (native TFLite can't run here): the
// categories of one classification head, best first.
package org.tensorflow.lite.task.audio.classifier;

import java.util.Collections;
import java.util.List;

import org.tensorflow.lite.support.label.Category;

public final class Classifications {
    private final List<Category> categories;
    private final int headIndex;

    public Classifications(List<Category> categories, int headIndex) {
        this.categories = Collections.unmodifiableList(categories);
        this.headIndex = headIndex;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public int getHeadIndex() {
        return headIndex;
    }
}
