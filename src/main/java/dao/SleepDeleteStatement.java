/*
 * Supplies Room with a reusable SQL statement that removes every row from the Sleep table.
 */
package dao;

import androidx.room.SharedSQLiteStatement;

import com.sz.sleep.internal.database.AppDatabase;

@SuppressWarnings("unchecked")
public final class SleepDeleteStatement extends SharedSQLiteStatement {
  public SleepDeleteStatement(AppDatabase database) {
    super(database);
  }

  @Override
  public String createQuery() {
    return "DELETE FROM Sleep";
  }
}
