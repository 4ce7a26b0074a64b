package dao;

import entity.Sleep;
import entity.SleepAcc;

/**
 * 睡眠记录与加速度数据的读写
 */
public interface SleepDao {
    /**
     * @return 新行的 id
     */
    long insertSleep(Sleep sleep);

    /**
     * @return 新行的 id
     */
    long insertSleepAcc(SleepAcc sleepAcc);
}
