/*
 * Checks the sleep helper's last sound value against its delta threshold on each emitted count and
 * logs both values. If the value is above the delta and the current time is at or before the
 * helper's deadline, it throws CancellationException, which ends collection. Otherwise it returns
 * Unit and collection continues.
 */
package app.sleep;

import java.util.concurrent.CancellationException;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.flow.FlowCollector;

import analysis.LogHelper;

/**
 * 观察声音强度，超过阈值且未到截止时间时取消监测
 */
public
final class SleepMonitorCollector implements FlowCollector {
    public final SleepMonitor monitor;

    @Override
    public final
    Object emit(Object value, Continuation continuation) {
        int count = ((Number)value).intValue();
        app.sleep2.SleepMonitor helper = this.monitor.getSleepHelper();
        double volume = helper.getLastValue();

        double delta = helper.getDelta();
        LogHelper.log("观察中 = " + count + "   " + volume + " > " + delta, "SleepMonitoringCoroutine");
        if (volume > delta) {
            LogHelper.log("声音强度超过阈值，中断睡眠监测", "SleepMonitoringCoroutine");
            // After the deadline, loud values are only logged and collection goes on.
            if (System.currentTimeMillis() <= this.monitor.getSleepHelper().getDeadline()) {
                throw new CancellationException("声音强度超过平均值，取消监测");
            }
        }

        Unit result = Unit.INSTANCE;
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        return result;
    }

    public
    SleepMonitorCollector(SleepMonitor monitor) {
        this.monitor = monitor;
    }
}
