/*
 * Declares the app's Room database, named "forestApp_data" at schema version 15. It covers eight
 * entity tables and hands out one DAO per data area. getInstance lazily builds a single shared
 * instance under a private lock and registers five hand-written migrations. Room chains those
 * migrations to reach version 15. For example, a version-8 file runs 8→12, then 12→14, then 14→15,
 * while a version-11 file runs 11→12 and then the same last two steps.
 */
package com.brarilin.glt.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.migration.Migration;
import android.content.Context;

import com.brarilin.glt.db.dao.AttachmentDao;
import com.brarilin.glt.db.dao.EventTypeDao;
import com.brarilin.glt.db.dao.GpsDataDao;
import com.brarilin.glt.db.dao.LogDataDao;
import com.brarilin.glt.db.dao.PatrolRecordDao;
import com.brarilin.glt.db.dao.ReportDao;
import com.brarilin.glt.db.dao.UploadTaskDao;
import com.brarilin.glt.db.entity.Attachment;
import com.brarilin.glt.db.entity.EventTypeData;
import com.brarilin.glt.db.entity.GpsData;
import com.brarilin.glt.db.entity.LastGeoInfo;
import com.brarilin.glt.db.entity.LogData;
import com.brarilin.glt.db.entity.PatrolTask;
import com.brarilin.glt.db.entity.Report;
import com.brarilin.glt.db.entity.Upload;

/**
 * Raising the version requires a registered migration path from each installed version.
 * exportSchema=false means no schema JSON is written at build time.
 */
@Database(entities = {Attachment.class, GpsData.class, LastGeoInfo.class, LogData.class, Report.class,
        EventTypeData.class, PatrolTask.class, Upload.class}, version = 15, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    public abstract AttachmentDao getAttachmentDao();

    public abstract GpsDataDao getGPSDataDao();

    public abstract LogDataDao getLogDataDao();

    public abstract ReportDao getReportDao();

    public abstract EventTypeDao getEventTypeDao();

    public abstract PatrolRecordDao getPatrolRecordDao();

    public abstract UploadTaskDao getUploadTaskDao();

    // Monitor guarding the creation of INSTANCE in getInstance.
    private static final Object sLock = new Object();
    private static AppDatabase INSTANCE;

    // Branches on the version the open database reports. For a file at version 8, only the last
    // block runs: it adds Attachment.addFrom and then PatrolTask.address.
    private static final Migration MIGRATION = new Migration(8, 12) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            if (database.getVersion() < 7) {
                database.execSQL("ALTER TABLE PatrolTask ADD COLUMN distance INTEGER DEFAULT 0 not null");
            } else if (database.getVersion() == 7) {
                database.execSQL("CREATE TABLE IF NOT EXISTS `UploadTask` (`taskId` INTEGER DEFAULT 0 NOT NULL, PRIMARY KEY(`taskId`))");
            }
            // Room checks that each table matches its entity after migrating, so these columns
            // must match the Attachment and PatrolTask fields.
            if (database.getVersion() >= 8) {
                if (database.getVersion() < 9) {
                    database.execSQL("ALTER TABLE Attachment ADD COLUMN addFrom INTEGER DEFAULT 0 not null");
                }
                database.execSQL("ALTER TABLE PatrolTask ADD COLUMN address VARCHAR(200)");
            }
        }
    };
    // Same body as MIGRATION. A file at version 9 skips the addFrom step and only adds
    // PatrolTask.address.
    private static final Migration MIGRATION_9_12 = new Migration(9, 12) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            if (database.getVersion() < 7) {
                database.execSQL("ALTER TABLE PatrolTask ADD COLUMN distance INTEGER DEFAULT 0 not null");
            } else if (database.getVersion() == 7) {
                database.execSQL("CREATE TABLE IF NOT EXISTS `UploadTask` (`taskId` INTEGER DEFAULT 0 NOT NULL, PRIMARY KEY(`taskId`))");
            }
            if (database.getVersion() >= 8) {
                if (database.getVersion() < 9) {
                    database.execSQL("ALTER TABLE Attachment ADD COLUMN addFrom INTEGER DEFAULT 0 not null");
                }
                database.execSQL("ALTER TABLE PatrolTask ADD COLUMN address VARCHAR(200)");
            }
        }
    };
    // Same body again. At version 11, only the PatrolTask.address column is added.
    private static final Migration MIGRATION_11_12= new Migration(11, 12) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            if (database.getVersion() < 7) {
                database.execSQL("ALTER TABLE PatrolTask ADD COLUMN distance INTEGER DEFAULT 0 not null");
            } else if (database.getVersion() == 7) {
                database.execSQL("CREATE TABLE IF NOT EXISTS `UploadTask` (`taskId` INTEGER DEFAULT 0 NOT NULL, PRIMARY KEY(`taskId`))");
            }
            if (database.getVersion() >= 8) {
                if (database.getVersion() < 9) {
                    database.execSQL("ALTER TABLE Attachment ADD COLUMN addFrom INTEGER DEFAULT 0 not null");
                }
                database.execSQL("ALTER TABLE PatrolTask ADD COLUMN address VARCHAR(200)");
            }
        }
    };
    // Creates the LogData table and adds an altitude column to GpsData. Both must match the
    // LogData and GpsData entities.
    private static final Migration MIGRATION_12_14 = new Migration(12, 14) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS `LogData`(`id` INTEGER DEFAULT 0 NOT NULL " +
                    ", `log` VARCHAR(500) , PRIMARY KEY(`id`))");
            database.execSQL("ALTER TABLE GpsData ADD COLUMN altitude VARCHAR(50)");
        }
    };
    // SQLite only accepts a NOT NULL column added by ALTER TABLE when it has a non-null default,
    // hence DEFAULT 0. Existing rows get eventId 0.
    private static final Migration MIGRATION_14_15 = new Migration(14, 15) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE Attachment ADD COLUMN eventId INTEGER DEFAULT 0 not null");
        }
    };

    // Using the application context keeps the singleton from holding an Activity.
    // allowMainThreadQueries stops Room from rejecting DAO calls made on the UI thread.
    public static AppDatabase getInstance(Context context) {
        synchronized (sLock) {
            if (INSTANCE == null) {
                INSTANCE = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "forestApp_data")
                        .addMigrations(MIGRATION, MIGRATION_9_12, MIGRATION_11_12, MIGRATION_12_14, MIGRATION_14_15)
                        .allowMainThreadQueries()
                        .build();
            }
            return INSTANCE;
        }
    }
}
