/*
 * Declares the Room database holding the SleepAcc and Sleep tables at schema version 1, and
 * exposes the sleep DAO.
 */
package com.sz.sleep.internal.database;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import entity.Sleep;
import entity.SleepAcc;

import dao.SleepDaoImpl;

/**
 * 应用数据库
 */
@Database(entities = {SleepAcc.class, Sleep.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    public static volatile AppDatabase instance;
    public abstract SleepDaoImpl getSleepDao();
}
