/*
 * Implements UploadTaskDao against a RoomDatabase for a table that stores only task ids. The
 * constructor prepares a REPLACE insert adapter and one shared delete statement, and later calls
 * reuse both. Each write runs in its own transaction. Each read maps the taskId column from a
 * cursor, and the cursor is closed before the method returns.
 */
package com.brarilin.glt.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.brarilin.glt.db.entity.UploadTask;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class UploadTaskDao_Impl implements UploadTaskDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfUploadTask;

  private final SharedSQLiteStatement __preparedStmtOfDeleteUploadTask;

  public UploadTaskDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUploadTask = new EntityInsertionAdapter<UploadTask>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, adding a taskId that is already stored overwrites that row, so adding
        // task 7 twice leaves a single row for 7.
        return "INSERT OR REPLACE INTO `UploadTask`(`taskId`) VALUES (?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UploadTask value) {
        stmt.bindLong(1, value.taskId);
      }
    };
    this.__preparedStmtOfDeleteUploadTask = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from UploadTask where taskId=?";
        return _query;
      }
    };
  }

  @Override
  public void addNewUploadTask(UploadTask uploadTask) {
    // If the insert throws, the transaction ends without being marked successful and nothing is
    // kept.
    __db.beginTransaction();
    try {
      __insertionAdapterOfUploadTask.insert(uploadTask);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteUploadTask(int taskId) {
    // The shared statement is acquired before the transaction and released in finally, so the next
    // delete can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteUploadTask.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, taskId);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteUploadTask.release(_stmt);
    }
  }

  @Override
  public List<UploadTask> getUploadTasks() {
    final String _sql = "select * from UploadTask ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfTaskId = _cursor.getColumnIndexOrThrow("taskId");
      // An empty table yields an empty list, not null.
      final List<UploadTask> _result = new ArrayList<UploadTask>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final UploadTask _item;
        _item = new UploadTask();
        _item.taskId = _cursor.getInt(_cursorIndexOfTaskId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public UploadTask getUploadTask(int taskId) {
    final String _sql = "select * from UploadTask where taskId = ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, taskId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfTaskId = _cursor.getColumnIndexOrThrow("taskId");
      final UploadTask _result;
      // taskId is the primary key, so at most one row matches; when none does, the method returns
      // null.
      if(_cursor.moveToFirst()) {
        _result = new UploadTask();
        _result.taskId = _cursor.getInt(_cursorIndexOfTaskId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
