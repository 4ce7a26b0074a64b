package app.sleep;

/**
 * Monitor object that guards creation of the shared SessionHolder.
 */
public final class Lock {
}
