/*
 * Computes the arithmetic mean of a numeric value taken from each list element, and throws on an
 * empty list instead of returning a meaningless result.
 */
package analysis;

import android.os.Build;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.function.ToDoubleFunction;

public abstract class AverageUtils {
    public static double average(ArrayList list, ToDoubleFunction function) {
        Iterator iterator = list.iterator();
        if (!iterator.hasNext()) {
            throw new NoSuchElementException("Iterable is empty");
        }
        double sum = 0.0d;
        int count = 0;
        while (iterator.hasNext()) {
            Object item = iterator.next();
            if (Build.VERSION.SDK_INT >= 24) {
                sum = function.applyAsDouble(item) + sum;
            }
            count++;
        }
        // For values 2, 4 and 9 this gives 15 / 3 = 5.0; count cannot be zero here because of the
        // empty check.
        return sum / count;
    }
}
