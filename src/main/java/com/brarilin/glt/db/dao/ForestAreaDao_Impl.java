/*
 * Implements the empty ForestAreaDao interface and keeps only the RoomDatabase passed to its
 * constructor, in a final field.
 */
package com.brarilin.glt.db.dao;

import android.arch.persistence.room.RoomDatabase;

public class ForestAreaDao_Impl implements ForestAreaDao {
    private final RoomDatabase __db;

    public ForestAreaDao_Impl(RoomDatabase database) {
        this.__db = database;
    }
}
