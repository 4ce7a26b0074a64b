/*
 * Implements the Room database. It builds the SQLite open helper with a DatabaseCallback, tracks
 * the SleepAcc and Sleep tables for invalidation, clears both tables on request, and lazily
 * creates a single SleepDaoImpl. Static methods let outside code read the inherited callback list,
 * set the inherited database handle and start the invalidation tracker. These protected
 * RoomDatabase members would otherwise be reachable only from a subclass.
 */
package com.sz.sleep.internal.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import callback.DatabaseCallback;

import dao.SleepDaoImpl;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Volatile, so that the double-checked creation in getSleepDao publishes a fully built DAO to
  // other threads.
  public volatile SleepDaoImpl sleepDao;

  // Static accessors to protected RoomDatabase state.
  public static List getCallbacks(AppDatabase_Impl impl) {
    // All nine static accessors return the same field mCallbacks, so any of them yields the same list.
    return impl.mCallbacks;
  }

  // Replaces the inherited database handle directly, for callers outside the class hierarchy.
  public static void setDatabase(AppDatabase_Impl impl, SupportSQLiteDatabase db) {
    impl.mDatabase = db;
  }

  public static List callbacks(AppDatabase_Impl impl) {
    return impl.mCallbacks;
  }

  // Delegates to the inherited internalInitInvalidationTracker for the given database.
  public static void initInvalidationTracker(AppDatabase_Impl impl, SupportSQLiteDatabase db) {
    impl.internalInitInvalidationTracker(db);
  }

  public static List callbackList(AppDatabase_Impl impl) {
    return impl.mCallbacks;
  }

  public static List getCallbackList(AppDatabase_Impl impl) {
    return impl.mCallbacks;
  }

  public static List readCallbacks(AppDatabase_Impl impl) {
    return impl.mCallbacks;
  }

  public static List currentCallbacks(AppDatabase_Impl impl) {
    return impl.mCallbacks;
  }

  public static List databaseCallbacks(AppDatabase_Impl impl) {
    return impl.mCallbacks;
  }

  public static List roomCallbacks(AppDatabase_Impl impl) {
    return impl.mCallbacks;
  }

  public static List registeredCallbacks(AppDatabase_Impl impl) {
    return impl.mCallbacks;
  }

  @Override
  public final SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration configuration) {
    // The two hex strings are passed as RoomOpenHelper's identity-hash arguments. DatabaseCallback
    // receives this database instance.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new DatabaseCallback(this),
        "0b5005e3acf082b5e83c77d3d3dded6e", "1d42626d92d34a18601c26039a5d85ac");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The configured factory creates the helper, so the file name and open callback come from the
    // Room builder's configuration.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public final InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only SleepAcc and Sleep are tracked. There are no shadow tables or views, hence the empty
    // maps.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "SleepAcc","Sleep");
  }

  @Override
  public final void clearAllTables() {
    // Throws if called on the main thread, because the deletes, checkpoint and VACUUM below block
    // on disk work.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = getOpenHelper().getWritableDatabase();
    // Both deletes run between beginTransaction() and setTransactionSuccessful(); endTransaction() in finally runs even if a delete
    // throws.
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `SleepAcc`");
      _db.execSQL("DELETE FROM `Sleep`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint flushes the log before VACUUM. VACUUM is
      // skipped while an outer transaction is still open, since SQLite refuses it inside a
      // transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public final Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // SleepDaoImpl is listed with no type converters.
    _typeConvertersMap.put(SleepDaoImpl.class, Collections.emptyList());
    return _typeConvertersMap;
  }

  @Override
  public final Set getRequiredAutoMigrationSpecs() {
    final HashSet _autoMigrationSpecsSet = new HashSet<>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public final List<Migration> getAutoMigrations(final Map autoMigrationSpecs) {
    // No automatic migrations exist at schema version 1, so the list is empty.
    final List<Migration> _autoMigrations = Arrays.asList(new Migration[0]);
    return _autoMigrations;
  }

  @Override
  public final SleepDaoImpl getSleepDao() {
    // Fast path without locking once the DAO exists. The check is repeated inside the lock so that
    // threads racing here create only one instance.
    if (sleepDao != null) {
      return sleepDao;
    } else {
      synchronized(this) {
        if(sleepDao == null) {
          sleepDao = new SleepDaoImpl(this);
        }
        return sleepDao;
      }
    }
  }
}
