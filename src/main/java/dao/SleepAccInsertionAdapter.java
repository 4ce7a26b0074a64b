/*
 * Maps a SleepAcc object onto a prepared insert for the SleepAcc table: createQuery supplies the
 * SQL and bind fills its five placeholders for each row.
 */
package dao;

import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.sz.sleep.internal.database.AppDatabase;

import entity.SleepAcc;

@SuppressWarnings("unchecked")
public final class SleepAccInsertionAdapter extends EntityInsertionAdapter<SleepAcc> {
  public SleepAccInsertionAdapter(AppDatabase database) {
    super(database);
  }

  @Override
  public String createQuery() {
    // An id of 0 becomes NULL through nullif, so SQLite assigns a new key; a constraint conflict
    // aborts the insert.
    return "INSERT OR ABORT INTO `SleepAcc` (`id`,`acc`,`s_id`,`time`,`time_format`) VALUES (nullif(?, 0),?,?,?,?)";
  }

  @Override
  public void bind(SupportSQLiteStatement stmt, SleepAcc value) {
    stmt.bindLong(1, value.id);
    stmt.bindDouble(2, value.acc);
    stmt.bindLong(3, value.s_id);
    stmt.bindLong(4, value.time);
    if (value.timeFormat == null) {
      stmt.bindNull(5);
    } else {
      stmt.bindString(5, value.timeFormat);
    }
  }
}
