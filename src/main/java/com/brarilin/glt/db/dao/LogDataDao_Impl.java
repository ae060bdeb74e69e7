/*
 * Writes and reads LogData rows, which have an id column and a log column, through the
 * RoomDatabase passed to the constructor. The constructor prepares an insert adapter and a
 * reusable delete-all statement once. add and deleteAll each run inside a transaction that commits
 * only if execution does not throw. getAllLog copies every row, in no set order, into a new list.
 */
package com.brarilin.glt.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.brarilin.glt.db.entity.LogData;

import java.util.ArrayList;
import java.util.List;

public class LogDataDao_Impl implements LogDataDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfLogData;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public LogDataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLogData = new EntityInsertionAdapter<LogData>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) stores an id of 0 as NULL, so a new LogData left at id 0 gets a key chosen
        // by SQLite. add then returns that key through insertAndReturnId.
        return "INSERT OR ABORT INTO `LogData`(`id`,`log`) VALUES (nullif(?, 0),?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LogData value) {
        stmt.bindLong(1, value.getId());
        if (value.getLog() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getLog());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        String _query = "delete from LogData";
        return _query;
      }
    };
  }

  @Override
  public long add(LogData log) {
    __db.beginTransaction();
    try {
      // The returned id is read inside the try block, so if the insert throws, the exception
      // propagates and endTransaction rolls back.
      long _result = __insertionAdapterOfLogData.insertAndReturnId(log);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // The shared statement is acquired outside the transaction and released in the finally block
    // after endTransaction, so it goes back to the pool on success or failure.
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
  public List<LogData> getAllLog() {
    final String _sql = "SELECT * FROM LogData";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfLog = _cursor.getColumnIndexOrThrow("log");
      // An empty table yields an empty list, never null.
      final List<LogData> _result = new ArrayList<LogData>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final LogData _item;
        _item = new LogData();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpLog;
        // log may come back null, since add binds a null log as SQL NULL.
        _tmpLog = _cursor.getString(_cursorIndexOfLog);
        _item.setLog(_tmpLog);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
