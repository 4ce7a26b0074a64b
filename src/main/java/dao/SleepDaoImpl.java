package dao;

import androidx.room.RoomDatabase;

import com.sz.sleep.internal.database.AppDatabase;

@SuppressWarnings("unchecked")
public final class SleepDaoImpl {
  public final RoomDatabase __database;

  public final SleepInsertionAdapter __insertionAdapterOfSleep;

  public final SleepAccInsertionAdapter __insertionAdapterOfSleepAcc;

  /**
   * All adapters receive the same database, so their inserts and deletes act on the same Sleep and
   * SleepAcc tables.
   */
  public SleepDaoImpl(AppDatabase __db) {
    this.__database = __db;
    this.__insertionAdapterOfSleep = new SleepInsertionAdapter(__db);
    this.__insertionAdapterOfSleepAcc = new SleepAccInsertionAdapter(__db);
    new SleepAccDeleteStatement(__db);
    new SleepDeleteStatement(__db);
  }
}
