/*
 * Persists EventTypeData rows in the EventTypeData table through the RoomDatabase passed to the
 * constructor. The constructor builds an insert adapter, an update adapter and a reusable
 * delete-all statement once, and the write methods reuse them. Each write runs inside a
 * transaction that is marked successful only if the statement does not throw, and is ended in a
 * finally block. The single reader, getLastRecord, maps one row to a new EventTypeData, or returns
 * null when the table is empty.
 */
package com.brarilin.glt.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.brarilin.glt.db.entity.EventTypeData;

public class EventTypeDao_Impl implements EventTypeDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfEventTypeData;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfEventTypeData;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public EventTypeDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEventTypeData = new EntityInsertionAdapter<EventTypeData>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an eventId of 0 into NULL, so a fresh object with the default id lets
        // SQLite pick the key, while a nonzero id such as 7 is stored as given. OR ABORT makes a
        // constraint conflict throw, which rolls back addEventType's transaction.
        return "INSERT OR ABORT INTO `EventTypeData`(`eventId`,`eventJson`) VALUES (nullif(?, 0),?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EventTypeData value) {
        stmt.bindLong(1, value.eventId);
        if (value.eventJson == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.eventJson);
        }
      }
    };
    this.__updateAdapterOfEventTypeData = new EntityDeletionOrUpdateAdapter<EventTypeData>(__db) {
      @Override
      public String createQuery() {
        // eventId is bound both as the new value and in the WHERE clause, so the row is matched by
        // its current key and the key stays the same; only eventJson really changes.
        return "UPDATE OR REPLACE `EventTypeData` SET `eventId` = ?,`eventJson` = ? WHERE `eventId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EventTypeData value) {
        stmt.bindLong(1, value.eventId);
        if (value.eventJson == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.eventJson);
        }
        stmt.bindLong(3, value.eventId);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        String _query = "delete from EventTypeData ";
        return _query;
      }
    };
  }

  @Override
  public void addEventType(EventTypeData eventTypeData) {
    // If the insert throws, setTransactionSuccessful is skipped and endTransaction in the finally
    // block rolls the insert back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfEventTypeData.insert(eventTypeData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(EventTypeData eventTypeData) {
    __db.beginTransaction();
    try {
      __updateAdapterOfEventTypeData.handle(eventTypeData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // The shared statement is acquired before the transaction begins. It is released in the
    // finally block after endTransaction, so it is returned for reuse even when the delete fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public EventTypeData getLastRecord() {
    // With no ORDER BY, the row mapped below is whichever row SQLite yields first.
    final String _sql = "select * from EventTypeData";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    EventTypeData _result;
    try {
      final int _cursorIndexOfEventId = _cursor.getColumnIndexOrThrow("eventId");
      final int _cursorIndexOfEventJson = _cursor.getColumnIndexOrThrow("eventJson");
      // moveToFirst returns false on an empty table, which makes the method return null instead of
      // throwing.
      if (_cursor.moveToFirst()) {
        _result = new EventTypeData();
        _result.eventId = _cursor.getInt(_cursorIndexOfEventId);
        _result.eventJson = _cursor.getString(_cursorIndexOfEventJson);
      } else {
        _result = null;
      }
    } finally {
      _cursor.close();
      _statement.release();
    }
    return _result;
  }
}
