/*
 * Implements AttachmentDao over a RoomDatabase by running the SQL from the interface annotations
 * directly. The constructor prepares one insertion adapter and one reusable statement for each
 * fixed-text write. Each write method acquires its statement, binds arguments by 1-based position,
 * runs it inside a transaction and releases it in a finally block. Each read acquires a pooled
 * RoomSQLiteQuery, binds, opens a Cursor and copies every row into a new Attachment, then closes
 * the cursor and releases the query. deleteIn alone builds its SQL per call, because its
 * placeholder count depends on the list length.
 */
package com.brarilin.glt.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.arch.persistence.room.util.StringUtil;
import android.database.Cursor;

import com.brarilin.glt.db.entity.Attachment;

import java.util.ArrayList;
import java.util.List;

public class AttachmentDao_Impl implements AttachmentDao {
  /**
   * Database every statement and query runs against; it also supplies the begin, mark-successful
   * and end transaction calls that wrap each write.
   */
  private final RoomDatabase db;

  /**
   * Holds the INSERT text and the mapping of Attachment fields to its nine placeholders; only
   * addAttachment uses it.
   */
  private final EntityInsertionAdapter insertionAdapterOfAttachment;

  /**
   * Each SharedSQLiteStatement compiles its fixed SQL on first use and hands the same statement
   * out again once it is released, so every acquire must be paired with a release or later calls
   * compile fresh statements.
   */
  private final SharedSQLiteStatement preparedStmtOfDelete;

  private final SharedSQLiteStatement preparedStmtOfDeleteByFrom;

  private final SharedSQLiteStatement preparedStmtOfDeleteByUUID;

  private final SharedSQLiteStatement preparedStmtOfDeleteByUUIDAndType;

  private final SharedSQLiteStatement preparedStmtOfDeleteById;

  private final SharedSQLiteStatement preparedStmtOfUpdateUploadingState;

  /**
   * Only creates the adapter and statement holders; no SQL is compiled here, each holder compiles
   * lazily when first acquired.
   */
  public AttachmentDao_Impl(RoomDatabase db) {
    this.db = db;
    this.insertionAdapterOfAttachment = new EntityInsertionAdapter<Attachment>(db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) stores NULL instead of an attachmentId of 0, so a new Attachment with id 0
        // is not written with the literal key 0; OR ABORT makes a duplicate key fail the statement
        // rather than replace the existing row.
        return "INSERT OR ABORT INTO `Attachment`(`attachmentId`,`uuid`,`taskId`,`type`,`attachmentJson`,`httpParams`,`uploadState`,`addFrom`,`eventId`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Attachment value) {
        // Positions follow the column list in createQuery; changing the order of one without the
        // other writes values into the wrong columns.
        stmt.bindLong(1, value.attachmentId);
        // Nullable string fields are bound as SQL NULL when null, because bindString rejects a
        // null value.
        if (value.uuid == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.uuid);
        }
        stmt.bindLong(3, value.taskId);
        stmt.bindLong(4, value.type);
        if (value.attachmentJson == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.attachmentJson);
        }
        if (value.httpParams == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.httpParams);
        }
        stmt.bindLong(7, value.uploadState);
        // addFrom is read through its getter while the other fields are read directly; on the way
        // back it is passed to the Attachment constructor.
        stmt.bindLong(8, value.getAddFrom());
        stmt.bindLong(9, value.eventId);
      }
    };
    this.preparedStmtOfDelete = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        return "DELETE FROM Attachment where taskId=?";
      }
    };
    this.preparedStmtOfDeleteByFrom = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        return "DELETE FROM Attachment where addFrom = ?";
      }
    };
    this.preparedStmtOfDeleteByUUID = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        return "delete from Attachment where uuid = ? ";
      }
    };
    this.preparedStmtOfDeleteByUUIDAndType = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        return "delete from Attachment where uuid = ? and type=? ";
      }
    };
    this.preparedStmtOfDeleteById = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        return "delete from Attachment where attachmentId = ?";
      }
    };
    // Placeholder order here is uploadState, eventId, attachmentId, which differs from the
    // parameter order of updateUploadingState.
    this.preparedStmtOfUpdateUploadingState = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        return "update Attachment set uploadState = ? , eventId =? where attachmentId = ? ";
      }
    };
  }

  @Override
  public long addAttachment(Attachment data) {
    // setTransactionSuccessful is reached only if the insert returns, so a constraint failure is
    // rolled back by endTransaction and the exception still reaches the caller.
    db.beginTransaction();
    try {
      // Returns the rowid SQLite reports for the inserted row.
      long _result = insertionAdapterOfAttachment.insertAndReturnId(data);
      db.setTransactionSuccessful();
      return _result;
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void delete(int taskId) {
    // Acquired before the transaction starts and released after it ends in the finally block, so
    // the shared statement is handed back even if binding or execution throws.
    final SupportSQLiteStatement stmt = preparedStmtOfDelete.acquire();
    db.beginTransaction();
    try {
      // Binding overwrites whatever the shared statement held from its previous use.
      stmt.bindLong(1, taskId);
      // The affected-row count is discarded, so deleting a taskId with no rows completes silently.
      stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      preparedStmtOfDelete.release(stmt);
    }
  }

  @Override
  public void deleteByFrom(int addFrom) {
    final SupportSQLiteStatement stmt = preparedStmtOfDeleteByFrom.acquire();
    db.beginTransaction();
    try {
      // Removes every row with this addFrom, whatever its taskId, type or upload state.
      stmt.bindLong(1, addFrom);
      stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      preparedStmtOfDeleteByFrom.release(stmt);
    }
  }

  @Override
  public void deleteByUUID(String uuid) {
    final SupportSQLiteStatement stmt = preparedStmtOfDeleteByUUID.acquire();
    db.beginTransaction();
    try {
      // A null uuid is bound as NULL, and since uuid = NULL is never true in SQL, such a call
      // deletes nothing.
      if (uuid == null) {
        stmt.bindNull(1);
      } else {
        stmt.bindString(1, uuid);
      }
      stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      preparedStmtOfDeleteByUUID.release(stmt);
    }
  }

  @Override
  public void deleteByUUIDAndType(String uuid, int type) {
    final SupportSQLiteStatement stmt = preparedStmtOfDeleteByUUIDAndType.acquire();
    db.beginTransaction();
    try {
      // Same null handling as deleteByUUID; type then narrows the match so rows sharing the uuid
      // with another type remain.
      if (uuid == null) {
        stmt.bindNull(1);
      } else {
        stmt.bindString(1, uuid);
      }
      stmt.bindLong(2, type);
      stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      preparedStmtOfDeleteByUUIDAndType.release(stmt);
    }
  }

  @Override
  public void deleteById(int id) {
    final SupportSQLiteStatement stmt = preparedStmtOfDeleteById.acquire();
    db.beginTransaction();
    try {
      stmt.bindLong(1, id);
      stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      preparedStmtOfDeleteById.release(stmt);
    }
  }

  @Override
  public void updateUploadingState(int id, int online_id, int state) {
    final SupportSQLiteStatement stmt = preparedStmtOfUpdateUploadingState.acquire();
    db.beginTransaction();
    try {
      // Binding follows the SQL, not the parameter list: state goes to slot 1, online_id to slot 2
      // and id to slot 3. For example updateUploadingState(7, 120, 1) sets uploadState 1 and
      // eventId 120 on the row whose attachmentId is 7.
      stmt.bindLong(1, state);
      stmt.bindLong(2, online_id);
      stmt.bindLong(3, id);
      stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      preparedStmtOfUpdateUploadingState.release(stmt);
    }
  }

  @Override
  public List<Attachment> getFileTypeList(String uuid, int addFrom) {
    final String _sql = "SELECT * FROM Attachment WHERE uploadState = 0 and type != 0 and uuid = ? and addFrom = ?";
    // Takes a pooled query object sized for two arguments; the release in the finally block
    // returns it to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    // uuid is bound at index 1 and addFrom at index 2, matching the order of the ? marks in the
    // SQL.
    int _argIndex = 1;
    // As with the deletes, a null uuid never equals any row, so the result is an empty list.
    if (uuid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uuid);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, addFrom);
    // Reads run outside any transaction, unlike the writes above.
    final Cursor _cursor = db.query(_statement);
    try {
      // Column indexes are looked up by name once before the loop; a missing column throws
      // IllegalArgumentException rather than reading the wrong field.
      final int _cursorIndexOfAttachmentId = _cursor.getColumnIndexOrThrow("attachmentId");
      final int _cursorIndexOfUuid = _cursor.getColumnIndexOrThrow("uuid");
      final int _cursorIndexOfTaskId = _cursor.getColumnIndexOrThrow("taskId");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfAttachmentJson = _cursor.getColumnIndexOrThrow("attachmentJson");
      final int _cursorIndexOfHttpParams = _cursor.getColumnIndexOrThrow("httpParams");
      final int _cursorIndexOfUploadState = _cursor.getColumnIndexOrThrow("uploadState");
      final int _cursorIndexOfAddFrom = _cursor.getColumnIndexOrThrow("addFrom");
      final int _cursorIndexOfEventId = _cursor.getColumnIndexOrThrow("eventId");
      // Pre-sized with the row count; a query that matches nothing returns an empty list, never
      // null.
      final List<Attachment> _result = new ArrayList<Attachment>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Attachment _item;
        final int _tmpAddFrom;
        // addFrom is read first because the Attachment constructor requires it; the remaining
        // columns are then assigned to the public fields.
        _tmpAddFrom = _cursor.getInt(_cursorIndexOfAddFrom);
        _item = new Attachment(_tmpAddFrom);
        _item.attachmentId = _cursor.getInt(_cursorIndexOfAttachmentId);
        _item.uuid = _cursor.getString(_cursorIndexOfUuid);
        _item.taskId = _cursor.getInt(_cursorIndexOfTaskId);
        _item.type = _cursor.getInt(_cursorIndexOfType);
        _item.attachmentJson = _cursor.getString(_cursorIndexOfAttachmentJson);
        _item.httpParams = _cursor.getString(_cursorIndexOfHttpParams);
        _item.uploadState = _cursor.getInt(_cursorIndexOfUploadState);
        _item.eventId = _cursor.getInt(_cursorIndexOfEventId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor before releasing the query frees the result set even when mapping a row
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same row mapping as getFileTypeList; this filter keeps type 0 rows of one taskId whose
   * uploadState is 0 or 2, so a row with uploadState 1 is skipped.
   */
  @Override
  public List<Attachment> getEventList(int taskId) {
    final String _sql = "SELECT * FROM Attachment WHERE (uploadState = 0 or uploadState = 2) and type = 0 and taskId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, taskId);
    final Cursor _cursor = db.query(_statement);
    try {
      final int _cursorIndexOfAttachmentId = _cursor.getColumnIndexOrThrow("attachmentId");
      final int _cursorIndexOfUuid = _cursor.getColumnIndexOrThrow("uuid");
      final int _cursorIndexOfTaskId = _cursor.getColumnIndexOrThrow("taskId");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfAttachmentJson = _cursor.getColumnIndexOrThrow("attachmentJson");
      final int _cursorIndexOfHttpParams = _cursor.getColumnIndexOrThrow("httpParams");
      final int _cursorIndexOfUploadState = _cursor.getColumnIndexOrThrow("uploadState");
      final int _cursorIndexOfAddFrom = _cursor.getColumnIndexOrThrow("addFrom");
      final int _cursorIndexOfEventId = _cursor.getColumnIndexOrThrow("eventId");
      final List<Attachment> _result = new ArrayList<Attachment>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Attachment _item;
        final int _tmpAddFrom;
        _tmpAddFrom = _cursor.getInt(_cursorIndexOfAddFrom);
        _item = new Attachment(_tmpAddFrom);
        _item.attachmentId = _cursor.getInt(_cursorIndexOfAttachmentId);
        _item.uuid = _cursor.getString(_cursorIndexOfUuid);
        _item.taskId = _cursor.getInt(_cursorIndexOfTaskId);
        _item.type = _cursor.getInt(_cursorIndexOfType);
        _item.attachmentJson = _cursor.getString(_cursorIndexOfAttachmentJson);
        _item.httpParams = _cursor.getString(_cursorIndexOfHttpParams);
        _item.uploadState = _cursor.getInt(_cursorIndexOfUploadState);
        _item.eventId = _cursor.getInt(_cursorIndexOfEventId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same filter and mapping as getEventList, keyed by addFrom instead of taskId.
   */
  @Override
  public List<Attachment> getNotPatrollingEventList(int addFrom) {
    final String _sql = "SELECT * FROM Attachment WHERE (uploadState = 0 or uploadState = 2) and type = 0 and addFrom = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, addFrom);
    final Cursor _cursor = db.query(_statement);
    try {
      final int _cursorIndexOfAttachmentId = _cursor.getColumnIndexOrThrow("attachmentId");
      final int _cursorIndexOfUuid = _cursor.getColumnIndexOrThrow("uuid");
      final int _cursorIndexOfTaskId = _cursor.getColumnIndexOrThrow("taskId");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfAttachmentJson = _cursor.getColumnIndexOrThrow("attachmentJson");
      final int _cursorIndexOfHttpParams = _cursor.getColumnIndexOrThrow("httpParams");
      final int _cursorIndexOfUploadState = _cursor.getColumnIndexOrThrow("uploadState");
      final int _cursorIndexOfAddFrom = _cursor.getColumnIndexOrThrow("addFrom");
      final int _cursorIndexOfEventId = _cursor.getColumnIndexOrThrow("eventId");
      final List<Attachment> _result = new ArrayList<Attachment>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Attachment _item;
        final int _tmpAddFrom;
        _tmpAddFrom = _cursor.getInt(_cursorIndexOfAddFrom);
        _item = new Attachment(_tmpAddFrom);
        _item.attachmentId = _cursor.getInt(_cursorIndexOfAttachmentId);
        _item.uuid = _cursor.getString(_cursorIndexOfUuid);
        _item.taskId = _cursor.getInt(_cursorIndexOfTaskId);
        _item.type = _cursor.getInt(_cursorIndexOfType);
        _item.attachmentJson = _cursor.getString(_cursorIndexOfAttachmentJson);
        _item.httpParams = _cursor.getString(_cursorIndexOfHttpParams);
        _item.uploadState = _cursor.getInt(_cursorIndexOfUploadState);
        _item.eventId = _cursor.getInt(_cursorIndexOfEventId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * No arguments, so the query is acquired with a count of zero and nothing is bound.
   */
  @Override
  public List<Attachment> getEventListForTest() {
    final String _sql = "SELECT * FROM Attachment where addFrom = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = db.query(_statement);
    try {
      final int _cursorIndexOfAttachmentId = _cursor.getColumnIndexOrThrow("attachmentId");
      final int _cursorIndexOfUuid = _cursor.getColumnIndexOrThrow("uuid");
      final int _cursorIndexOfTaskId = _cursor.getColumnIndexOrThrow("taskId");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfAttachmentJson = _cursor.getColumnIndexOrThrow("attachmentJson");
      final int _cursorIndexOfHttpParams = _cursor.getColumnIndexOrThrow("httpParams");
      final int _cursorIndexOfUploadState = _cursor.getColumnIndexOrThrow("uploadState");
      final int _cursorIndexOfAddFrom = _cursor.getColumnIndexOrThrow("addFrom");
      final int _cursorIndexOfEventId = _cursor.getColumnIndexOrThrow("eventId");
      final List<Attachment> _result = new ArrayList<Attachment>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Attachment _item;
        final int _tmpAddFrom;
        _tmpAddFrom = _cursor.getInt(_cursorIndexOfAddFrom);
        _item = new Attachment(_tmpAddFrom);
        _item.attachmentId = _cursor.getInt(_cursorIndexOfAttachmentId);
        _item.uuid = _cursor.getString(_cursorIndexOfUuid);
        _item.taskId = _cursor.getInt(_cursorIndexOfTaskId);
        _item.type = _cursor.getInt(_cursorIndexOfType);
        _item.attachmentJson = _cursor.getString(_cursorIndexOfAttachmentJson);
        _item.httpParams = _cursor.getString(_cursorIndexOfHttpParams);
        _item.uploadState = _cursor.getInt(_cursorIndexOfUploadState);
        _item.eventId = _cursor.getInt(_cursorIndexOfEventId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Binds taskId at index 1 and type at index 2 and keeps only uploadState 0, so getAttachments(3,
   * 1) returns the type 1 rows of task 3 that are still at state 0.
   */
  @Override
  public List<Attachment> getAttachments(int taskId, int type) {
    final String _sql = "SELECT * FROM Attachment WHERE taskId = ? and type = ? and uploadState = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, taskId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, type);
    final Cursor _cursor = db.query(_statement);
    try {
      final int _cursorIndexOfAttachmentId = _cursor.getColumnIndexOrThrow("attachmentId");
      final int _cursorIndexOfUuid = _cursor.getColumnIndexOrThrow("uuid");
      final int _cursorIndexOfTaskId = _cursor.getColumnIndexOrThrow("taskId");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfAttachmentJson = _cursor.getColumnIndexOrThrow("attachmentJson");
      final int _cursorIndexOfHttpParams = _cursor.getColumnIndexOrThrow("httpParams");
      final int _cursorIndexOfUploadState = _cursor.getColumnIndexOrThrow("uploadState");
      final int _cursorIndexOfAddFrom = _cursor.getColumnIndexOrThrow("addFrom");
      final int _cursorIndexOfEventId = _cursor.getColumnIndexOrThrow("eventId");
      final List<Attachment> _result = new ArrayList<Attachment>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Attachment _item;
        final int _tmpAddFrom;
        _tmpAddFrom = _cursor.getInt(_cursorIndexOfAddFrom);
        _item = new Attachment(_tmpAddFrom);
        _item.attachmentId = _cursor.getInt(_cursorIndexOfAttachmentId);
        _item.uuid = _cursor.getString(_cursorIndexOfUuid);
        _item.taskId = _cursor.getInt(_cursorIndexOfTaskId);
        _item.type = _cursor.getInt(_cursorIndexOfType);
        _item.attachmentJson = _cursor.getString(_cursorIndexOfAttachmentJson);
        _item.httpParams = _cursor.getString(_cursorIndexOfHttpParams);
        _item.uploadState = _cursor.getInt(_cursorIndexOfUploadState);
        _item.eventId = _cursor.getInt(_cursorIndexOfEventId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Like the two-argument overload but for every type of the task.
   */
  @Override
  public List<Attachment> getAttachments(int taskId) {
    final String _sql = "SELECT * FROM Attachment where taskId=? and uploadState = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, taskId);
    final Cursor _cursor = db.query(_statement);
    try {
      final int _cursorIndexOfAttachmentId = _cursor.getColumnIndexOrThrow("attachmentId");
      final int _cursorIndexOfUuid = _cursor.getColumnIndexOrThrow("uuid");
      final int _cursorIndexOfTaskId = _cursor.getColumnIndexOrThrow("taskId");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfAttachmentJson = _cursor.getColumnIndexOrThrow("attachmentJson");
      final int _cursorIndexOfHttpParams = _cursor.getColumnIndexOrThrow("httpParams");
      final int _cursorIndexOfUploadState = _cursor.getColumnIndexOrThrow("uploadState");
      final int _cursorIndexOfAddFrom = _cursor.getColumnIndexOrThrow("addFrom");
      final int _cursorIndexOfEventId = _cursor.getColumnIndexOrThrow("eventId");
      final List<Attachment> _result = new ArrayList<Attachment>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Attachment _item;
        final int _tmpAddFrom;
        _tmpAddFrom = _cursor.getInt(_cursorIndexOfAddFrom);
        _item = new Attachment(_tmpAddFrom);
        _item.attachmentId = _cursor.getInt(_cursorIndexOfAttachmentId);
        _item.uuid = _cursor.getString(_cursorIndexOfUuid);
        _item.taskId = _cursor.getInt(_cursorIndexOfTaskId);
        _item.type = _cursor.getInt(_cursorIndexOfType);
        _item.attachmentJson = _cursor.getString(_cursorIndexOfAttachmentJson);
        _item.httpParams = _cursor.getString(_cursorIndexOfHttpParams);
        _item.uploadState = _cursor.getInt(_cursorIndexOfUploadState);
        _item.eventId = _cursor.getInt(_cursorIndexOfEventId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getCount(int taskId) {
    final String _sql = "select count(*) as counts from Attachment where taskId=? and type=0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, taskId);
    final Cursor _cursor = db.query(_statement);
    try {
      final int _result;
      // count(*) always yields one row, so column 0 holds the count and the 0 fallback covers only
      // an empty cursor; the alias counts is not used because the value is read by position.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteIn(List<Integer> ids) {
    // Builds the SQL per call because the IN list needs one placeholder per id: for ids [4, 9, 12]
    // the text becomes delete from Attachment where attachmentId in (?,?,?).
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("delete from Attachment where attachmentId in (");
    // A null list throws NullPointerException here, before anything is compiled.
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Compiled fresh on every call instead of shared, since the text varies with the list size;
    // SQLite limits how many parameters one statement can bind, so a very long list can fail to
    // compile.
    final SupportSQLiteStatement _stmt = db.compileStatement(_sql);
    int _argIndex = 1;
    for (Integer _item : ids) {
      // A null element binds NULL, which matches no attachmentId in an IN list, so it removes
      // nothing.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    // Only execution happens inside the transaction; compiling and binding were done before it
    // began.
    db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }
}
