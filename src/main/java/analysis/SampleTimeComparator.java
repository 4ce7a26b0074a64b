package analysis;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

/**
 * Raw comparator: both arguments must be HourlyStatistics or the cast throws.
 */
public final class SampleTimeComparator implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        // Orders by hour key ("yyyy-MM-dd HH"); compareValues puts a null before any non-null one.
        return ComparisonsKt.compareValues(((HourlyStatistics) first).getHour(), ((HourlyStatistics) second).getHour());
    }
}
