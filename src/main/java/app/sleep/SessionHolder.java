/*
 * Holds a shared lock, a volatile instance slot and registered audio listeners.
 */
package app.sleep;

import java.util.ArrayList;

public final
class SessionHolder
{
    public static final Lock lock = new Lock();
    public static volatile SessionHolder instance;
    
    public final ArrayList<AudioListener> entries = new ArrayList<>();
}
