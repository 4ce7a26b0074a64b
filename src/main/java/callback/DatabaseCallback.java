/*
 * Room's open helper drives this delegate. It calls createAllTables on a new file and
 * onValidateSchema to compare the tables on disk with the expected ones. onCreate, onOpen and
 * dropAllTables pass those moments on to the database's registered callbacks. Each table is
 * described twice, as SQL in createAllTables and as TableInfo in onValidateSchema. The two must
 * list the same columns, types and nullability, or validation fails with both descriptions in its
 * message.
 */
package callback;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.sz.sleep.internal.database.AppDatabase_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Creates, opens and checks the schema of AppDatabase (version 1): tables SleepAcc and Sleep, as
 * the entities declare them.
 */
public final class DatabaseCallback extends RoomOpenHelper.Delegate {
    private final AppDatabase_Impl database;

    public DatabaseCallback(AppDatabase_Impl database) {
        super(1);
        this.database = database;
    }

    @Override
    public void createAllTables(@NonNull SupportSQLiteDatabase db) {
        // time_format is the only nullable column here and in Sleep, matching the false notNull
        // flag it is given in onValidateSchema.
        db.execSQL("CREATE TABLE IF NOT EXISTS `SleepAcc` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `acc` REAL NOT NULL, `s_id` INTEGER NOT NULL, `time` INTEGER NOT NULL, `time_format` TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `Sleep` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `time` INTEGER NOT NULL, `time_format` TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps one row under that id even if table creation runs again.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '0b5005e3acf082b5e83c77d3d3dded6e')");
    }

    @Override
    public void dropAllTables(@NonNull SupportSQLiteDatabase db) {
        // IF EXISTS lets the drop go through when a table is already missing.
        db.execSQL("DROP TABLE IF EXISTS `SleepAcc`");
        db.execSQL("DROP TABLE IF EXISTS `Sleep`");
        // With a null list, no callback hears of the drop.
        List<? extends RoomDatabase.Callback> callbacks = AppDatabase_Impl.getCallbacks(database);
        if (callbacks != null) {
            for (RoomDatabase.Callback callback : callbacks) {
                callback.onDestructiveMigration(db);
            }
        }
    }

    @Override
    public void onCreate(@NonNull SupportSQLiteDatabase db) {
        List<? extends RoomDatabase.Callback> callbacks = AppDatabase_Impl.callbacks(database);
        if (callbacks != null) {
            for (RoomDatabase.Callback callback : callbacks) {
                callback.onCreate(db);
            }
        }
    }

    @Override
    public void onOpen(@NonNull SupportSQLiteDatabase db) {
        // The connection is handed to database and its invalidation tracker is started before any
        // onOpen callback runs.
        AppDatabase_Impl.setDatabase(database, db);
        AppDatabase_Impl.initInvalidationTracker(database, db);
        List<? extends RoomDatabase.Callback> callbacks = AppDatabase_Impl.callbackList(database);
        if (callbacks != null) {
            for (RoomDatabase.Callback callback : callbacks) {
                callback.onOpen(db);
            }
        }
    }

    @Override
    public void onPreMigrate(@NonNull SupportSQLiteDatabase db) {
        androidx.room.util.DBUtil.dropFtsSyncTriggers(db);
    }

    @Override
    public void onPostMigrate(@NonNull SupportSQLiteDatabase db) {
    }

    @NonNull
    @Override
    public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull SupportSQLiteDatabase db) {
        HashMap<String, TableInfo.Column> accColumns = new HashMap<>(5);
        // The Column arguments are name, type, notNull, primary-key position, default value and
        // origin. Only id has position 1, so it is the whole key, and 0 marks every other column
        // as outside it.
        accColumns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        accColumns.put("acc", new TableInfo.Column("acc", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        accColumns.put("s_id", new TableInfo.Column("s_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        accColumns.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        accColumns.put("time_format", new TableInfo.Column("time_format", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The sets are empty because no foreign keys or indices are expected, so adding one in
        // createAllTables also needs it here.
        TableInfo accInfo = new TableInfo("SleepAcc", accColumns, new HashSet<>(0), new HashSet<>(0));
        TableInfo accExisting = TableInfo.read(db, "SleepAcc");
        // The first mismatch returns at once with the expected and found text, so Sleep is not
        // checked when SleepAcc fails.
        if (!accInfo.equals(accExisting)) {
            return new RoomOpenHelper.ValidationResult(false, "SleepAcc(entity.SleepAcc).\n Expected:\n" + accInfo + "\n Found:\n" + accExisting);
        }
        HashMap<String, TableInfo.Column> sleepColumns = new HashMap<>(3);
        sleepColumns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        sleepColumns.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        sleepColumns.put("time_format", new TableInfo.Column("time_format", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        TableInfo sleepInfo = new TableInfo("Sleep", sleepColumns, new HashSet<>(0), new HashSet<>(0));
        TableInfo sleepExisting = TableInfo.read(db, "Sleep");
        if (!sleepInfo.equals(sleepExisting)) {
            return new RoomOpenHelper.ValidationResult(false, "Sleep(entity.Sleep).\n Expected:\n" + sleepInfo + "\n Found:\n" + sleepExisting);
        }
        // The schema is valid only after both tables have matched.
        return new RoomOpenHelper.ValidationResult(true, null);
    }
}
