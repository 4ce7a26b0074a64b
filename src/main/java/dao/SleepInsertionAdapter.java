/*
 * Binds a Sleep object into a prepared insert for the Sleep table, with id, time and timeFormat
 * filling the three placeholders in column order.
 */
package dao;

import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.sz.sleep.internal.database.AppDatabase;

import entity.Sleep;

@SuppressWarnings("unchecked")
public final class SleepInsertionAdapter extends EntityInsertionAdapter<Sleep> {
  public SleepInsertionAdapter(AppDatabase database) {
    super(database);
  }

  @Override
  public String createQuery() {
    // nullif turns an id of 0 into NULL, so SQLite generates the key; a conflict aborts the
    // insert.
    return "INSERT OR ABORT INTO `Sleep` (`id`,`time`,`time_format`) VALUES (nullif(?, 0),?,?)";
  }

  @Override
  public void bind(SupportSQLiteStatement stmt, Sleep value) {
    stmt.bindLong(1, value.id);
    stmt.bindLong(2, value.time);
    if (value.timeFormat == null) {
      stmt.bindNull(3);
    } else {
      stmt.bindString(3, value.timeFormat);
    }
  }
}
