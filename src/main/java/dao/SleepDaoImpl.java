/*
 * Inserts Sleep and SleepAcc rows through the insertion adapters built in the constructor, each
 * insert in its own transaction, and returns the new row id.
 */
package dao;

import androidx.room.RoomDatabase;

import com.sz.sleep.internal.database.AppDatabase;

import entity.Sleep;
import entity.SleepAcc;

@SuppressWarnings("unchecked")
public final class SleepDaoImpl implements SleepDao {
  public final RoomDatabase __database;

  public final SleepInsertionAdapter __insertionAdapterOfSleep;

  public final SleepAccInsertionAdapter __insertionAdapterOfSleepAcc;

  public SleepDaoImpl(AppDatabase __db) {
    this.__database = __db;
    this.__insertionAdapterOfSleep = new SleepInsertionAdapter(__db);
    this.__insertionAdapterOfSleepAcc = new SleepAccInsertionAdapter(__db);
    new SleepAccDeleteStatement(__db);
    new SleepDeleteStatement(__db);
  }

  @Override
  public long insertSleep(final Sleep sleep) {
    __database.assertNotSuspendingTransaction();
    __database.beginTransaction();
    try {
      long _result = __insertionAdapterOfSleep.insertAndReturnId(sleep);
      // Marking success before endTransaction commits the insert; if insertAndReturnId throws,
      // this line is skipped and the finally block rolls the transaction back.
      __database.setTransactionSuccessful();
      return _result;
    } finally {
      __database.endTransaction();
    }
  }

  @Override
  public long insertSleepAcc(final SleepAcc sleepAcc) {
    __database.assertNotSuspendingTransaction();
    __database.beginTransaction();
    try {
      // When the entity's id is 0, the adapter lets SQLite pick the key, so the returned row id is
      // that new key.
      long _result = __insertionAdapterOfSleepAcc.insertAndReturnId(sleepAcc);
      __database.setTransactionSuccessful();
      return _result;
    } finally {
      __database.endTransaction();
    }
  }
}
