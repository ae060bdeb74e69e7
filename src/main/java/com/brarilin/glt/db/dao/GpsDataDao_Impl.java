/*
 * Stores and queries GPS fixes in the GpsData table, matching single rows by timeStamp and
 * grouping fixes by taskId. The constructor prepares an insert adapter, a delete-by-entity adapter
 * and three reusable statements. The write methods bind their parameters and execute inside a
 * transaction ended in a finally block, so a failure rolls the change back. The readers bind a
 * RoomSQLiteQuery, look up the column indexes once, and copy each cursor row into a new GpsData
 * through its setters. They always close the cursor and release the query. getTopN and
 * deleteByCounts work from the oldest timeStamp upward, while loadGpsLast takes the newest.
 */
package com.brarilin.glt.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.arch.persistence.room.util.StringUtil;
import android.database.Cursor;

import com.brarilin.glt.db.entity.GpsData;

import java.util.ArrayList;
import java.util.List;

public class GpsDataDao_Impl implements GpsDataDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfGpsData;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfGpsData;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByCounts;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByPrimaryKey;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public GpsDataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGpsData = new EntityInsertionAdapter<GpsData>(__db) {
      @Override
      public String createQuery() {
        // No nullif here, so the caller's timeStamp is stored exactly as set. OR ABORT makes a
        // constraint violation throw, and insertGpsData's transaction is then rolled back.
        return "INSERT OR ABORT INTO `GpsData`(`timeStamp`,`latitude`,`longitude`,`altitude`,`accuracy`,`distance`,`taskId`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GpsData value) {
        stmt.bindLong(1, value.getTimeStamp());
        stmt.bindDouble(2, value.getLatitude());
        stmt.bindDouble(3, value.getLongitude());
        // altitude is the one String column, and a null value is bound as SQL NULL.
        if (value.getAltitude() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAltitude());
        }
        stmt.bindLong(5, value.getAccuracy());
        stmt.bindDouble(6, value.getDistance());
        stmt.bindLong(7, value.getTaskId());
      }
    };
    this.__deletionAdapterOfGpsData = new EntityDeletionOrUpdateAdapter<GpsData>(__db) {
      @Override
      public String createQuery() {
        // The delete matches on timeStamp alone, so any row with that timeStamp is removed,
        // whatever its taskId.
        return "DELETE FROM `GpsData` WHERE `timeStamp` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GpsData value) {
        stmt.bindLong(1, value.getTimeStamp());
      }
    };
    this.__preparedStmtOfDeleteByCounts = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The subquery takes the task's oldest timeStamps, where limit 0,? means offset 0 with a
        // count of ?. For example, taskId 3 with a count of 50 removes task 3's 50 earliest fixes.
        // The outer delete matches only on timeStamp.
        String _query = "DELETE from GpsData WHERE timeStamp IN (SELECT timeStamp FROM GpsData where taskId = ? ORDER BY timeStamp ASC limit 0,?) ";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByPrimaryKey = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        String _query = "delete from GpsData where timeStamp = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        String _query = "delete from GpsData where taskId=?";
        return _query;
      }
    };
  }

  @Override
  public long insertGpsData(GpsData gpsData) {
    __db.beginTransaction();
    try {
      // insertAndReturnId gives the new row's rowid. If it throws, the commit is skipped and
      // nothing is stored.
      long _result = __insertionAdapterOfGpsData.insertAndReturnId(gpsData);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(GpsData user) {
    __db.beginTransaction();
    try {
      int _total = 0;
      // handle returns the number of rows the delete affected, which is 0 when no row has this
      // timeStamp.
      _total += __deletionAdapterOfGpsData.handle(user);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteByCounts(int taskId, int deleteCounts) {
    // The statement comes from a shared pool. Releasing it in the finally block returns it even
    // when binding or execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByCounts.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // Bind order follows the SQL: index 1 is the task filter inside the subquery, and index 2 is
      // the row count.
      _stmt.bindLong(_argIndex, taskId);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, deleteCounts);
      // The result is the number of rows actually deleted. This can be less than deleteCounts, for
      // example 12 when the task holds only 12 fixes.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByCounts.release(_stmt);
    }
  }

  @Override
  public int deleteByPrimaryKey(long timeKey) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByPrimaryKey.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, timeKey);
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByPrimaryKey.release(_stmt);
    }
  }

  @Override
  public void deleteAll(int taskId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, taskId);
      // The affected-row count is discarded because deleteAll returns nothing.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<GpsData> getAllForTest() {
    // Reads every fix of every task, with no filter and no ordering.
    final String _sql = "SELECT * FROM GpsData";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfTimeStamp = _cursor.getColumnIndexOrThrow("timeStamp");
      final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
      final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
      final int _cursorIndexOfAltitude = _cursor.getColumnIndexOrThrow("altitude");
      final int _cursorIndexOfAccuracy = _cursor.getColumnIndexOrThrow("accuracy");
      final int _cursorIndexOfDistance = _cursor.getColumnIndexOrThrow("distance");
      final int _cursorIndexOfTaskId = _cursor.getColumnIndexOrThrow("taskId");
      // The list is pre-sized to the cursor's row count; an empty table gives an empty list, never
      // null.
      final List<GpsData> _result = new ArrayList<GpsData>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final GpsData _item;
        _item = new GpsData();
        final long _tmpTimeStamp;
        _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
        _item.setTimeStamp(_tmpTimeStamp);
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _item.setLatitude(_tmpLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _item.setLongitude(_tmpLongitude);
        final String _tmpAltitude;
        _tmpAltitude = _cursor.getString(_cursorIndexOfAltitude);
        _item.setAltitude(_tmpAltitude);
        final int _tmpAccuracy;
        _tmpAccuracy = _cursor.getInt(_cursorIndexOfAccuracy);
        _item.setAccuracy(_tmpAccuracy);
        final double _tmpDistance;
        _tmpDistance = _cursor.getDouble(_cursorIndexOfDistance);
        _item.setDistance(_tmpDistance);
        final int _tmpTaskId;
        _tmpTaskId = _cursor.getInt(_cursorIndexOfTaskId);
        _item.setTaskId(_tmpTaskId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<GpsData> getTopN(int taskId, final int limit) {
    // Fixes are returned oldest first. For example, limit 100 yields the task's 100 earliest
    // fixes, or fewer if fewer exist. SQLite treats a negative LIMIT as no limit.
    final String _sql = "SELECT * FROM GpsData where taskId = ? order by timeStamp ASC limit 0,?";
    // The 2 is the number of bind arguments the query holds.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, taskId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, limit);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfTimeStamp = _cursor.getColumnIndexOrThrow("timeStamp");
      final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
      final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
      final int _cursorIndexOfAltitude = _cursor.getColumnIndexOrThrow("altitude");
      final int _cursorIndexOfAccuracy = _cursor.getColumnIndexOrThrow("accuracy");
      final int _cursorIndexOfDistance = _cursor.getColumnIndexOrThrow("distance");
      final int _cursorIndexOfTaskId = _cursor.getColumnIndexOrThrow("taskId");
      final List<GpsData> _result = new ArrayList<GpsData>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final GpsData _item;
        _item = new GpsData();
        final long _tmpTimeStamp;
        _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
        _item.setTimeStamp(_tmpTimeStamp);
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _item.setLatitude(_tmpLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _item.setLongitude(_tmpLongitude);
        final String _tmpAltitude;
        _tmpAltitude = _cursor.getString(_cursorIndexOfAltitude);
        _item.setAltitude(_tmpAltitude);
        final int _tmpAccuracy;
        _tmpAccuracy = _cursor.getInt(_cursorIndexOfAccuracy);
        _item.setAccuracy(_tmpAccuracy);
        final double _tmpDistance;
        _tmpDistance = _cursor.getDouble(_cursorIndexOfDistance);
        _item.setDistance(_tmpDistance);
        final int _tmpTaskId;
        _tmpTaskId = _cursor.getInt(_cursorIndexOfTaskId);
        _item.setTaskId(_tmpTaskId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public GpsData loadGpsLast(int taskId) {
    // Sorting descending and taking one row yields the task's newest fix.
    final String _sql = "select * from GpsData where taskId = ? order by timeStamp desc limit 0,1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, taskId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfTimeStamp = _cursor.getColumnIndexOrThrow("timeStamp");
      final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
      final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
      final int _cursorIndexOfAltitude = _cursor.getColumnIndexOrThrow("altitude");
      final int _cursorIndexOfAccuracy = _cursor.getColumnIndexOrThrow("accuracy");
      final int _cursorIndexOfDistance = _cursor.getColumnIndexOrThrow("distance");
      final int _cursorIndexOfTaskId = _cursor.getColumnIndexOrThrow("taskId");
      final GpsData _result;
      // A task with no fixes leaves the cursor empty, so the method returns null.
      if(_cursor.moveToFirst()) {
        _result = new GpsData();
        final long _tmpTimeStamp;
        _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
        _result.setTimeStamp(_tmpTimeStamp);
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _result.setLatitude(_tmpLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _result.setLongitude(_tmpLongitude);
        final String _tmpAltitude;
        _tmpAltitude = _cursor.getString(_cursorIndexOfAltitude);
        _result.setAltitude(_tmpAltitude);
        final int _tmpAccuracy;
        _tmpAccuracy = _cursor.getInt(_cursorIndexOfAccuracy);
        _result.setAccuracy(_tmpAccuracy);
        final double _tmpDistance;
        _tmpDistance = _cursor.getDouble(_cursorIndexOfDistance);
        _result.setDistance(_tmpDistance);
        final int _tmpTaskId;
        _tmpTaskId = _cursor.getInt(_cursorIndexOfTaskId);
        _result.setTaskId(_tmpTaskId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int deleteById(List<Long> keys, int taskId) {
    // The SQL is built per call because the IN list needs one placeholder per key. For example,
    // three keys produce "delete from GpsData where taskId=? and timeStamp in (?,?,?)".
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("delete from GpsData where taskId=");
    _stringBuilder.append("?");
    _stringBuilder.append(" and timeStamp in (");
    final int _inputSize = keys.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Because the text varies with keys.size(), the statement is compiled fresh on each call
    // instead of coming from a shared pool.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    // taskId fills index 1, so the keys start at index 2, and each key moves the index on by one.
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, taskId);
    _argIndex = 2;
    for (Long _item : keys) {
      // A null key is bound as NULL, which compares as unknown in IN and so matches no row.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    // Only the execution runs inside the transaction; binding happens before it begins.
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }
}
