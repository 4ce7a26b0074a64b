/*
 * Holds a single shared Random, created once when the class loads.
 */
package analysis;

import java.util.Random;

public abstract class RandomHolder {
    public static final Random random = new Random();
}
