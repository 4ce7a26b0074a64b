/*
 * Adds a long's hash to a running hash, then multiplies the sum.
 */
package app.sleep;

public abstract
class HashUtil
{
    public static
    int combineHash(long v, int hash, int multiplier)
    {
        return (hash + Long.hashCode(v)) * multiplier;
    }
}
