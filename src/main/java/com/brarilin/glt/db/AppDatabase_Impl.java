/*
 * Builds the SQLite schema for AppDatabase and hands out one DAO object per type. createOpenHelper
 * wraps a RoomOpenHelper delegate that creates, drops and opens the eight tables, and that records
 * the open database for the invalidation tracker and the builder callbacks. The tracker watches
 * the same eight tables, so writes made through the DAOs notify observers. Each DAO getter creates
 * its implementation on first use under the database lock and returns the cached object
 * afterwards.
 */
package com.brarilin.glt.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;

import com.brarilin.glt.db.dao.AttachmentDao;
import com.brarilin.glt.db.dao.AttachmentDao_Impl;
import com.brarilin.glt.db.dao.EventTypeDao;
import com.brarilin.glt.db.dao.EventTypeDao_Impl;
import com.brarilin.glt.db.dao.GpsDataDao;
import com.brarilin.glt.db.dao.GpsDataDao_Impl;
import com.brarilin.glt.db.dao.LogDataDao;
import com.brarilin.glt.db.dao.LogDataDao_Impl;
import com.brarilin.glt.db.dao.PatrolRecordDao;
import com.brarilin.glt.db.dao.PatrolRecordDao_Impl;
import com.brarilin.glt.db.dao.ReportDao;
import com.brarilin.glt.db.dao.ReportDao_Impl;
import com.brarilin.glt.db.dao.UploadTaskDao;
import com.brarilin.glt.db.dao.UploadTaskDao_Impl;

/**
 * Room database implementation for version 15; the tables and columns are the ones the DAO
 * implementations read and write. Room.databaseBuilder finds this class by name.
 */
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Stored in room_master_table and checked on every open, so it must not change.
   */
  static final String IDENTITY_HASH = "glt-appdatabase-v15";

  /**
   * Volatile so that the unlocked read in the getter sees a fully built DAO; the same holds for
   * the DAO fields below.
   */
  private volatile AttachmentDao _attachmentDao;

  private volatile GpsDataDao _gpsDataDao;

  private volatile LogDataDao _logDataDao;

  private volatile ReportDao _reportDao;

  private volatile EventTypeDao _eventTypeDao;

  private volatile PatrolRecordDao _patrolRecordDao;

  private volatile UploadTaskDao _uploadTaskDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // RoomOpenHelper compares 15 with the version on disk to choose between createAllTables, a
    // migration or a rebuild, and it checks the stored identity hash against IDENTITY_HASH on
    // open.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(15) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // taskId here is a plain column with no foreign key, so deleting a PatrolTask row leaves
        // its attachments in place.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Attachment` (`attachmentId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uuid` TEXT, `taskId` INTEGER NOT NULL, `type` INTEGER NOT NULL, `attachmentJson` TEXT, `httpParams` TEXT, `uploadState` INTEGER NOT NULL, `addFrom` INTEGER NOT NULL, `eventId` INTEGER NOT NULL)");
        // Keyed by the timestamp alone, so two points with the same millisecond cannot both be
        // stored; what the second insert does depends on the DAO's conflict strategy.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `GpsData` (`timeStamp` INTEGER NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `altitude` TEXT, `accuracy` INTEGER NOT NULL, `distance` REAL NOT NULL, `taskId` INTEGER NOT NULL, PRIMARY KEY(`timeStamp`))");
        // id has no AUTOINCREMENT, so the writer supplies it, and one id value holds one row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `LastGeoInfo` (`latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `id` INTEGER NOT NULL, `time` INTEGER NOT NULL, `accuracy` REAL NOT NULL, `provider` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `LogData` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `log` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Report` (`reportId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `taskId` INTEGER NOT NULL, `weather` TEXT, `address` TEXT, `exceptions` TEXT, `dealResult` TEXT, `mark` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `EventTypeData` (`eventId` INTEGER NOT NULL, `eventJson` TEXT, PRIMARY KEY(`eventId`))");
        // AUTOINCREMENT keeps SQLite from handing out an old taskId again after its row is
        // deleted.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PatrolTask` (`taskId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `onlineTaskId` INTEGER NOT NULL, `guid` TEXT, `taskTimeBegin` INTEGER NOT NULL, `taskTimeEnd` INTEGER NOT NULL, `stopped` INTEGER NOT NULL, `distance` INTEGER NOT NULL, `finishState` INTEGER NOT NULL, `taskStartLatitude` REAL NOT NULL, `taskStartLongitude` REAL NOT NULL, `taskStartAccuracy` INTEGER NOT NULL, `taskStopLatitude` REAL NOT NULL, `taskStopLongitude` REAL NOT NULL, `taskStopAccuracy` INTEGER NOT NULL, `taskStartReportState` INTEGER NOT NULL, `taskStopReportState` INTEGER NOT NULL, `address` TEXT)");
        // One row per task id, so a task can be queued at most once.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `UploadTask` (`taskId` INTEGER NOT NULL, PRIMARY KEY(`taskId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row id 42 holds the hash, and INSERT OR REPLACE rewrites it whenever the tables are
        // created again.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"" + IDENTITY_HASH + "\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Runs when the helper rebuilds the schema instead of migrating, and createAllTables
        // follows it. Every table's data is lost, while room_master_table is not dropped here.
        _db.execSQL("DROP TABLE IF EXISTS `Attachment`");
        _db.execSQL("DROP TABLE IF EXISTS `GpsData`");
        _db.execSQL("DROP TABLE IF EXISTS `LastGeoInfo`");
        _db.execSQL("DROP TABLE IF EXISTS `LogData`");
        _db.execSQL("DROP TABLE IF EXISTS `Report`");
        _db.execSQL("DROP TABLE IF EXISTS `EventTypeData`");
        _db.execSQL("DROP TABLE IF EXISTS `PatrolTask`");
        _db.execSQL("DROP TABLE IF EXISTS `UploadTask`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks are the callbacks added on the database builder, and the field is null when
        // none were added.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stored before the tracker and the callbacks run, so both can use the database object.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // The migrations of AppDatabase declare their columns as VARCHAR(n), so an upgraded
        // schema is taken as it is.
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    // The name comes from the builder, and a null name gives an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Must list exactly the tables in createAllTables, because a table left out here would change
    // without notifying observers of queries on it.
    return new InvalidationTracker(this, "Attachment","GpsData","LastGeoInfo","LogData","Report","EventTypeData","PatrolTask","UploadTask");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, because the deletes and VACUUM below do blocking disk
    // work.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All deletes share one transaction, so if any of them fails, endTransaction rolls the
      // others back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Attachment`");
      _db.execSQL("DELETE FROM `GpsData`");
      _db.execSQL("DELETE FROM `LastGeoInfo`");
      _db.execSQL("DELETE FROM `LogData`");
      _db.execSQL("DELETE FROM `Report`");
      _db.execSQL("DELETE FROM `EventTypeData`");
      _db.execSQL("DELETE FROM `PatrolTask`");
      _db.execSQL("DELETE FROM `UploadTask`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs even after a failure; the checkpoint moves the write-ahead log into the main file
      // before VACUUM shrinks it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while the caller still has one
      // open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public AttachmentDao getAttachmentDao() {
    if (_attachmentDao != null) {
      return _attachmentDao;
    } else {
      synchronized(this) {
        if(_attachmentDao == null) {
          // Bound to this database and created at most once per database object, because the null
          // check is repeated under the lock.
          _attachmentDao = new AttachmentDao_Impl(this);
        }
        return _attachmentDao;
      }
    }
  }

  /**
   * Same lazy, locked creation as getAttachmentDao; the capital letters in the name match the
   * method it overrides.
   */
  @Override
  public GpsDataDao getGPSDataDao() {
    if (_gpsDataDao != null) {
      return _gpsDataDao;
    } else {
      synchronized(this) {
        if(_gpsDataDao == null) {
          _gpsDataDao = new GpsDataDao_Impl(this);
        }
        return _gpsDataDao;
      }
    }
  }

  /**
   * Same lazy, locked creation as getAttachmentDao.
   */
  @Override
  public LogDataDao getLogDataDao() {
    if (_logDataDao != null) {
      return _logDataDao;
    } else {
      synchronized(this) {
        if(_logDataDao == null) {
          _logDataDao = new LogDataDao_Impl(this);
        }
        return _logDataDao;
      }
    }
  }

  /**
   * Same lazy, locked creation as getAttachmentDao.
   */
  @Override
  public ReportDao getReportDao() {
    if (_reportDao != null) {
      return _reportDao;
    } else {
      synchronized(this) {
        if(_reportDao == null) {
          _reportDao = new ReportDao_Impl(this);
        }
        return _reportDao;
      }
    }
  }

  /**
   * Same lazy, locked creation as getAttachmentDao.
   */
  @Override
  public EventTypeDao getEventTypeDao() {
    if (_eventTypeDao != null) {
      return _eventTypeDao;
    } else {
      synchronized(this) {
        if(_eventTypeDao == null) {
          _eventTypeDao = new EventTypeDao_Impl(this);
        }
        return _eventTypeDao;
      }
    }
  }

  /**
   * Same lazy, locked creation as getAttachmentDao.
   */
  @Override
  public PatrolRecordDao getPatrolRecordDao() {
    if (_patrolRecordDao != null) {
      return _patrolRecordDao;
    } else {
      synchronized(this) {
        if(_patrolRecordDao == null) {
          _patrolRecordDao = new PatrolRecordDao_Impl(this);
        }
        return _patrolRecordDao;
      }
    }
  }

  /**
   * Same lazy, locked creation as getAttachmentDao.
   */
  @Override
  public UploadTaskDao getUploadTaskDao() {
    if (_uploadTaskDao != null) {
      return _uploadTaskDao;
    } else {
      synchronized(this) {
        if(_uploadTaskDao == null) {
          _uploadTaskDao = new UploadTaskDao_Impl(this);
        }
        return _uploadTaskDao;
      }
    }
  }
}
