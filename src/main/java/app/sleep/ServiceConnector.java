/*
 * Links a SleepRecorder to an accelerometer service when the service binds.
 */
package app.sleep;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import service.AccelerometerBinder;

public
final class ServiceConnector implements ServiceConnection {
    public final SleepRecorder service;

    @Override
    public final
    void onServiceConnected(final ComponentName name, final IBinder binder) {
        // Assumes the binder is an AccelerometerBinder; any other binder type throws
        // ClassCastException. The service is stored on the recorder first, because the next two
        // calls read it back through the recorder. The notification is shown before listening
        // starts.
        service.setAccelerometerService(((AccelerometerBinder) binder).service);
        service.getAccelerometerService().showForegroundNotification();
        service.getAccelerometerService().startListening();
    }

    /**
     * Does nothing, so the recorder keeps its last accelerometerService reference.
     */
    @Override
    public final
    void onServiceDisconnected(ComponentName name) {
    }

    public
    ServiceConnector(SleepRecorder service) {
        this.service = service;
    }
}
