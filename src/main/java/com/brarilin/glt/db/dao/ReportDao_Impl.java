/*
 * Implements ReportDao on a RoomDatabase: it inserts Report rows, deletes them by task id or by
 * report id, and reads them back through cursors. The constructor builds one insertion adapter and
 * two shared delete statements, and every later call reuses them. Each write runs in its own
 * transaction, which commits only when setTransactionSuccessful is reached. Each read acquires a
 * query, maps columns by name, and closes the cursor and releases the query in a finally block.
 */
package com.brarilin.glt.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.brarilin.glt.db.entity.Report;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class ReportDao_Impl implements ReportDao {
  /**
   * The database that the adapter, both delete statements and every query run against; it also
   * supplies the transactions.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfReport;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByTaskId;

  private final SharedSQLiteStatement __preparedStmtOfDeleteReport;

  public ReportDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfReport = new EntityInsertionAdapter<Report>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a reportId of 0 into NULL so SQLite assigns a new key: a new Report
        // with reportId 0 gets the next free id, while reportId 5 is stored as 5 and, under OR
        // ABORT, fails if row 5 already exists.
        return "INSERT OR ABORT INTO `Report`(`reportId`,`taskId`,`weather`,`address`,`exceptions`,`mark`,`dealResult`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Report value) {
        // Parameter indexes follow the column list in the query, so mark goes to 6 and dealResult
        // to 7 even though Report declares dealResult first.
        stmt.bindLong(1, value.reportId);
        stmt.bindLong(2, value.taskId);
        // Each null string is bound as SQL NULL explicitly rather than passed to bindString.
        if (value.weather == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.weather);
        }
        if (value.address == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.address);
        }
        if (value.exceptions == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.exceptions);
        }
        if (value.mark == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.mark);
        }
        if (value.dealResult == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.dealResult);
        }
      }
    };
    // The delete statements are compiled once and handed out through acquire and release, so
    // repeated calls share one prepared statement.
    this.__preparedStmtOfDeleteByTaskId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from Report where taskId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteReport = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from Report where reportId=?";
        return _query;
      }
    };
  }

  @Override
  public long addNewReport(Report report) {
    __db.beginTransaction();
    try {
      // Returns the row id of the inserted row; if the insert throws, setTransactionSuccessful is
      // skipped and endTransaction rolls back.
      long _result = __insertionAdapterOfReport.insertAndReturnId(report);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByTaskId(int taskId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByTaskId.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, taskId);
      // Removes every report of the task; zero matching rows is not an error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement is released after the transaction ends, in finally, so it goes back for
      // reuse even when the delete throws.
      __preparedStmtOfDeleteByTaskId.release(_stmt);
    }
  }

  @Override
  public void deleteReport(int reportId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteReport.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // reportId is the primary key, so at most one row is deleted.
      _stmt.bindLong(_argIndex, reportId);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteReport.release(_stmt);
    }
  }

  @Override
  public Report getReport(int taskId) {
    final String _sql = "select * from Report where taskId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, taskId);
    // Columns are looked up by name, so a missing column throws instead of filling the wrong
    // field.
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfReportId = _cursor.getColumnIndexOrThrow("reportId");
      final int _cursorIndexOfTaskId = _cursor.getColumnIndexOrThrow("taskId");
      final int _cursorIndexOfWeather = _cursor.getColumnIndexOrThrow("weather");
      final int _cursorIndexOfAddress = _cursor.getColumnIndexOrThrow("address");
      final int _cursorIndexOfExceptions = _cursor.getColumnIndexOrThrow("exceptions");
      final int _cursorIndexOfMark = _cursor.getColumnIndexOrThrow("mark");
      final int _cursorIndexOfDealResult = _cursor.getColumnIndexOrThrow("dealResult");
      final Report _result;
      // Only the first matching row is read; with no match the method returns null rather than an
      // empty Report.
      if(_cursor.moveToFirst()) {
        _result = new Report();
        _result.reportId = _cursor.getInt(_cursorIndexOfReportId);
        _result.taskId = _cursor.getInt(_cursorIndexOfTaskId);
        _result.weather = _cursor.getString(_cursorIndexOfWeather);
        _result.address = _cursor.getString(_cursorIndexOfAddress);
        _result.exceptions = _cursor.getString(_cursorIndexOfExceptions);
        _result.mark = _cursor.getString(_cursorIndexOfMark);
        _result.dealResult = _cursor.getString(_cursorIndexOfDealResult);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the query returned to its pool whether mapping succeeds or
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Report> getAllReportsForTest() {
    final String _sql = "select * from Report ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfReportId = _cursor.getColumnIndexOrThrow("reportId");
      final int _cursorIndexOfTaskId = _cursor.getColumnIndexOrThrow("taskId");
      final int _cursorIndexOfWeather = _cursor.getColumnIndexOrThrow("weather");
      final int _cursorIndexOfAddress = _cursor.getColumnIndexOrThrow("address");
      final int _cursorIndexOfExceptions = _cursor.getColumnIndexOrThrow("exceptions");
      final int _cursorIndexOfMark = _cursor.getColumnIndexOrThrow("mark");
      final int _cursorIndexOfDealResult = _cursor.getColumnIndexOrThrow("dealResult");
      // Capacity is the row count up front; with no rows the result is an empty list, never null.
      final List<Report> _result = new ArrayList<Report>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Report _item;
        _item = new Report();
        _item.reportId = _cursor.getInt(_cursorIndexOfReportId);
        _item.taskId = _cursor.getInt(_cursorIndexOfTaskId);
        _item.weather = _cursor.getString(_cursorIndexOfWeather);
        _item.address = _cursor.getString(_cursorIndexOfAddress);
        _item.exceptions = _cursor.getString(_cursorIndexOfExceptions);
        _item.mark = _cursor.getString(_cursorIndexOfMark);
        _item.dealResult = _cursor.getString(_cursorIndexOfDealResult);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
