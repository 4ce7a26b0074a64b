/*
 * Binder handed to bound clients so they can reach the AccelerometerService instance directly
 * through its public field.
 */
package service;

import android.os.Binder;

import com.sz.sleep.internal.func.record.service.AccelerometerService;

public final class AccelerometerBinder extends Binder {

    public final AccelerometerService service;

    public AccelerometerBinder(AccelerometerService service) {
        this.service = service;
    }
}
