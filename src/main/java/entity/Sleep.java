package entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "Sleep")
public final class Sleep {
    // 设定了 autoGenerate = true，id 为 0 时由 Room 自动生成。
    @PrimaryKey(autoGenerate = true)
    public long id;

    // 创建 时间 字段
    @NonNull
    public long time;

    // 创建 时间格式化 字段
    @ColumnInfo(name = "time_format")
    public String timeFormat;

    /**
     * Every Sleep built here inserts as a new row; there is no way to pass an existing id.
     */
    public Sleep(long time, String timeFormat) {
        this.id = 0;
        this.time = time;
        this.timeFormat = timeFormat;
    }

    public Sleep() {
        this.id = 0;
    }
}
