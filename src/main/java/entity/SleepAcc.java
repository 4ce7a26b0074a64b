package entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "SleepAcc")
public final class SleepAcc {
    // 加速度数据id
    @PrimaryKey(autoGenerate = true)
    public long id;

    // 创建 acc 字段
    @NonNull
    public double acc;

    // 创建 s_id 字段
    @NonNull
    public long s_id;

    // 创建 时间 字段
    @NonNull
    public long time;

    // 创建 时间格式化 字段
    @ColumnInfo(name = "time_format")
    public String timeFormat;

    /**
     * id starts at 0, so the insertion adapter binds NULL and SQLite assigns the key; the argument
     * order differs from the column order.
     */
    public SleepAcc(long s_id, long time, String timeFormat, double acc) {
        this.id = 0;
        this.s_id = s_id;
        this.time = time;
        this.timeFormat = timeFormat;
        this.acc = acc;
    }

    public SleepAcc() {
        this.id = 0;
    }
}
