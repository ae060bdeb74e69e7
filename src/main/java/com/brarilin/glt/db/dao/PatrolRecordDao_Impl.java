/*
 * Stores and reads patrol task rows in one PatrolTask table through Room's low-level statement
 * API. startNewTask inserts a task once and returns the new row id. Later calls use taskId as the
 * key to record the start fix, the stop fix and end time, the accumulated distance, the finish and
 * report states, the address and the server-side id, or to delete the row. Each writer borrows a
 * precompiled shared statement, binds values in placeholder order, runs it in its own transaction
 * and returns the statement. Readers build a pooled query, map each cursor row field by field into
 * a new PatrolTask, and always close the cursor and release the query afterwards.
 */
package com.brarilin.glt.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.brarilin.glt.db.entity.PatrolTask;

import java.util.ArrayList;
import java.util.List;

/**
 * All state lives in the final fields set in the constructor, and methods share nothing else
 * between calls.
 */
public class PatrolRecordDao_Impl implements PatrolRecordDao {
	/**
	 * Owning database; every statement, query and transaction below runs against it.
	 */
	private final RoomDatabase database;
	/**
	 * Writes a whole PatrolTask row; in this class only startNewTask uses it.
	 */
	private final EntityInsertionAdapter insertionAdapterOfPatrolTask;
	/**
	 * Each SharedSQLiteStatement holds one UPDATE or DELETE and is reused across calls. acquire
	 * hands out the cached compiled statement, and a matching release is needed so the next
	 * acquire can reuse it instead of compiling another.
	 */
	private final SharedSQLiteStatement updateTaskStatement;
	private final SharedSQLiteStatement updateTaskStartInfoStatement;
	private final SharedSQLiteStatement stopTaskStatement;
	private final SharedSQLiteStatement setOnlineTaskIdStatement;
	private final SharedSQLiteStatement deleteByIdStatement;
	private final SharedSQLiteStatement updateStopReportStateStatement;
	private final SharedSQLiteStatement updateAddressStatement;
	private final SharedSQLiteStatement updateDistanceStatement;

	/**
	 * Only defines the SQL; Room compiles each statement lazily on its first acquire, so building
	 * the DAO does not touch the table.
	 */
	public PatrolRecordDao_Impl(RoomDatabase database) {
		this.database = database;
		this.insertionAdapterOfPatrolTask = new EntityInsertionAdapter<PatrolTask>(database) {
			@Override
			public String createQuery() {
				// Placeholders follow the column list, and bind fills them 1 to 17 in that order.
				// nullif(?, 0) turns a taskId of 0 into NULL, so an unset id of 0 lets the table's
				// key handling pick the id instead of storing 0. OR ABORT makes a constraint
				// conflict fail the statement with an exception.
				return "INSERT OR ABORT INTO `PatrolTask`(`taskId`,`onlineTaskId`,`guid`,`taskTimeBegin`,`taskTimeEnd`,`stopped`,`distance`,`finishState`,`taskStartLatitude`,`taskStartLongitude`,`taskStartAccuracy`,`taskStopLatitude`,`taskStopLongitude`,`taskStopAccuracy`,`taskStartReportState`,`taskStopReportState`,`address`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			}

			@Override
			public void bind(SupportSQLiteStatement stmt, PatrolTask value) {
				// Bound as given; the SQL, not this line, maps 0 to NULL.
				stmt.bindLong(1, value.taskId);
				stmt.bindLong(2, value.onlineTaskId);
				// bindString is not given null, so nullable text columns get an explicit NULL;
				// address at position 17 follows the same rule.
				if (value.guid == null) {
					stmt.bindNull(3);
				} else {
					stmt.bindString(3, value.guid);
				}

				stmt.bindLong(4, value.taskTimeBegin);
				stmt.bindLong(5, value.taskTimeEnd);
				stmt.bindLong(6, value.stopped);
				stmt.bindLong(7, value.distance);
				stmt.bindLong(8, value.finishState);
				// Coordinates go in as doubles, while times, accuracies, flags and states go in as
				// longs. Each index must stay aligned with the column list, or values land
				// silently in the wrong columns.
				stmt.bindDouble(9, value.taskStartLatitude);
				stmt.bindDouble(10, value.taskStartLongitude);
				stmt.bindLong(11, value.taskStartAccuracy);
				stmt.bindDouble(12, value.taskStopLatitude);
				stmt.bindDouble(13, value.taskStopLongitude);
				stmt.bindLong(14, value.taskStopAccuracy);
				stmt.bindLong(15, value.taskStartReportState);
				stmt.bindLong(16, value.taskStopReportState);
				if (value.address == null) {
					stmt.bindNull(17);
				} else {
					stmt.bindString(17, value.address);
				}

			}
		};
		this.updateTaskStatement = new SharedSQLiteStatement(database) {
			@Override
			public String createQuery() {
				// Sets finishState. The readers treat 0 as unfinished: getAllUnFinishTasks and
				// getIdlePatrolRecord both filter on finishState = 0.
				return "UPDATE PatrolTask SET finishState = ? WHERE taskId=?";
			}
		};
		this.updateTaskStartInfoStatement = new SharedSQLiteStatement(database) {
			@Override
			public String createQuery() {
				return "UPDATE PatrolTask SET taskStartLatitude=?, taskStartLongitude=? , taskStartAccuracy =? WHERE taskId=?";
			}
		};
		this.stopTaskStatement = new SharedSQLiteStatement(database) {
			@Override
			public String createQuery() {
				// Writes the stop coordinates, end time, accuracy and stopped flag in one update,
				// so either all five change or none do.
				return "UPDATE PatrolTask SET taskStopLatitude=?, taskStopLongitude=?, taskTimeEnd =?, taskStopAccuracy =?, stopped=? WHERE taskId=?";
			}
		};
		this.setOnlineTaskIdStatement = new SharedSQLiteStatement(database) {
			@Override
			public String createQuery() {
				// Placeholder 1 is the server id and placeholder 2 the local taskId, the reverse
				// of setOnlineTaskId's parameter order.
				return "update PatrolTask set onlineTaskId = ? where taskId = ?";
			}
		};
		this.deleteByIdStatement = new SharedSQLiteStatement(database) {
			@Override
			public String createQuery() {
				return "delete from PatrolTask where taskId = ?";
			}
		};
		this.updateStopReportStateStatement = new SharedSQLiteStatement(database) {
			@Override
			public String createQuery() {
				return "update PatrolTask set taskStopReportState = ? where taskId =?";
			}
		};
		this.updateAddressStatement = new SharedSQLiteStatement(database) {
			@Override
			public String createQuery() {
				return "update PatrolTask set address = ? where taskId =?";
			}
		};
		this.updateDistanceStatement = new SharedSQLiteStatement(database) {
			@Override
			public String createQuery() {
				// Adds to the stored value rather than replacing it, so callers pass the
				// increment, not a new total.
				return "update PatrolTask set distance = distance + ? where taskId =?";
			}
		};
	}

	/**
	 * Returns the row id reported for the insert. On a conflict or other failure the exception
	 * propagates out of this method and the insert is rolled back.
	 */
	@Override
	public long startNewTask(PatrolTask parent) {
		this.database.beginTransaction();

		long insertedId;
		try {
			insertedId = this.insertionAdapterOfPatrolTask.insertAndReturnId(parent);
			// Reached only after the insert returns. If the insert throws, this is skipped and
			// endTransaction discards the change.
			this.database.setTransactionSuccessful();
		} finally {
			this.database.endTransaction();
		}

		return insertedId;
	}

	/**
	 * Sets finishState to state for the row whose taskId matches. If no row matches, nothing
	 * changes and no error is raised.
	 */
	@Override
	public void updateTask(int taskId, int state) {
		// Acquired before the transaction opens and released in finally after endTransaction, so
		// the shared statement goes back even when binding or execution throws.
		SupportSQLiteStatement statement = this.updateTaskStatement.acquire();
		this.database.beginTransaction();

		try {
			// Binding follows the SQL placeholders, not the parameter order: state first, then
			// taskId.
			statement.bindLong(1, state);
			statement.bindLong(2, taskId);
			// The affected-row count is discarded, so callers cannot tell whether the taskId
			// existed.
			statement.executeUpdateDelete();
			this.database.setTransactionSuccessful();
		} finally {
			this.database.endTransaction();
			this.updateTaskStatement.release(statement);
		}

	}

	/**
	 * Records the start position. For example, (31.2, 121.5, 15, 7) writes latitude 31.2,
	 * longitude 121.5 and accuracy 15 to task 7. Binding is by index, so swapping lat and lng here
	 * would silently store each in the other's column.
	 */
	@Override
	public void updateTaskStartInfo(double lat, double lng, int accuracy, int taskId) {
		SupportSQLiteStatement statement = this.updateTaskStartInfoStatement.acquire();
		this.database.beginTransaction();

		try {
			statement.bindDouble(1, lat);
			statement.bindDouble(2, lng);
			statement.bindLong(3, accuracy);
			statement.bindLong(4, taskId);
			statement.executeUpdateDelete();
			this.database.setTransactionSuccessful();
		} finally {
			this.database.endTransaction();
			this.updateTaskStartInfoStatement.release(statement);
		}

	}

	/**
	 * Binds six values in SQL order: stop latitude, stop longitude, end time, stop accuracy and
	 * stopped flag, then taskId last as the WHERE key.
	 */
	@Override
	public void stopTask(double stopLat, double stopLng, long timeEnd, int accuracy, int stopped, int taskId) {
		SupportSQLiteStatement statement = this.stopTaskStatement.acquire();
		this.database.beginTransaction();

		try {
			statement.bindDouble(1, stopLat);
			statement.bindDouble(2, stopLng);
			statement.bindLong(3, timeEnd);
			statement.bindLong(4, accuracy);
			statement.bindLong(5, stopped);
			statement.bindLong(6, taskId);
			statement.executeUpdateDelete();
			this.database.setTransactionSuccessful();
		} finally {
			// Ends the transaction first and then returns the statement, the same order every
			// writer here uses.
			this.database.endTransaction();
			this.stopTaskStatement.release(statement);
		}

	}

	/**
	 * Links a local row to its server-side id so getPatrolTaskByOnlineId can find it later.
	 */
	@Override
	public void setOnlineTaskId(int localTaskId, int onlineTaskId) {
		SupportSQLiteStatement statement = this.setOnlineTaskIdStatement.acquire();
		this.database.beginTransaction();

		try {
			// onlineTaskId binds first because the SET clause comes before the WHERE clause.
			statement.bindLong(1, onlineTaskId);
			statement.bindLong(2, localTaskId);
			statement.executeUpdateDelete();
			this.database.setTransactionSuccessful();
		} finally {
			this.database.endTransaction();
			this.setOnlineTaskIdStatement.release(statement);
		}

	}

	/**
	 * Removes the row with taskId equal to id; deleting an id that has no row does nothing.
	 */
	@Override
	public void deleteById(int id) {
		SupportSQLiteStatement statement = this.deleteByIdStatement.acquire();
		this.database.beginTransaction();

		try {
			statement.bindLong(1, id);
			statement.executeUpdateDelete();
			this.database.setTransactionSuccessful();
		} finally {
			this.database.endTransaction();
			this.deleteByIdStatement.release(statement);
		}

	}

	/**
	 * Changes only taskStopReportState. Within this class, taskStartReportState is written only by
	 * the insert.
	 */
	@Override
	public void updateStopReportState(int state, int taskId) {
		SupportSQLiteStatement statement = this.updateStopReportStateStatement.acquire();
		this.database.beginTransaction();

		try {
			statement.bindLong(1, state);
			statement.bindLong(2, taskId);
			statement.executeUpdateDelete();
			this.database.setTransactionSuccessful();
		} finally {
			this.database.endTransaction();
			this.updateStopReportStateStatement.release(statement);
		}

	}

	/**
	 * A null address clears the column to NULL rather than keeping the old value.
	 */
	@Override
	public void updateAddress(String address, int taskId) {
		SupportSQLiteStatement statement = this.updateAddressStatement.acquire();
		this.database.beginTransaction();

		try {
			if (address == null) {
				statement.bindNull(1);
			} else {
				statement.bindString(1, address);
			}

			statement.bindLong(2, taskId);
			statement.executeUpdateDelete();
			this.database.setTransactionSuccessful();
		} finally {
			this.database.endTransaction();
			this.updateAddressStatement.release(statement);
		}

	}

	/**
	 * Adds distance to the stored total inside SQLite. For example, a stored 120 with distance 35
	 * becomes 155, and a negative value lowers the total. The read and write happen in one
	 * statement, so two calls each add their own increment.
	 */
	@Override
	public void updateDistance(int taskId, int distance) {
		SupportSQLiteStatement statement = this.updateDistanceStatement.acquire();
		this.database.beginTransaction();

		try {
			statement.bindLong(1, distance);
			statement.bindLong(2, taskId);
			statement.executeUpdateDelete();
			this.database.setTransactionSuccessful();
		} finally {
			this.database.endTransaction();
			this.updateDistanceStatement.release(statement);
		}

	}

	/**
	 * Returns every row with finishState = 0 as a new list, which is empty when none match. It
	 * runs without a transaction.
	 */
	@Override
	public List<PatrolTask> getAllUnFinishTasks() {
		// Pooled query with zero bind arguments; it must be released after use, which the finally
		// block does.
		RoomSQLiteQuery query = RoomSQLiteQuery.acquire("select * from PatrolTask where finishState = 0", 0);
		Cursor cursor = this.database.query(query);

		List<PatrolTask> result;
		try {
			// Column indexes are looked up by name once, before the loop, so the mapping does not
			// depend on the table's column order. A missing column throws IllegalArgumentException
			// before any row is read.
			int taskIdColumn = cursor.getColumnIndexOrThrow("taskId");
			int onlineTaskIdColumn = cursor.getColumnIndexOrThrow("onlineTaskId");
			int guidColumn = cursor.getColumnIndexOrThrow("guid");
			int taskTimeBeginColumn = cursor.getColumnIndexOrThrow("taskTimeBegin");
			int taskTimeEndColumn = cursor.getColumnIndexOrThrow("taskTimeEnd");
			int stoppedColumn = cursor.getColumnIndexOrThrow("stopped");
			int distanceColumn = cursor.getColumnIndexOrThrow("distance");
			int finishStateColumn = cursor.getColumnIndexOrThrow("finishState");
			int startLatitudeColumn = cursor.getColumnIndexOrThrow("taskStartLatitude");
			int startLongitudeColumn = cursor.getColumnIndexOrThrow("taskStartLongitude");
			int startAccuracyColumn = cursor.getColumnIndexOrThrow("taskStartAccuracy");
			int stopLatitudeColumn = cursor.getColumnIndexOrThrow("taskStopLatitude");
			int stopLongitudeColumn = cursor.getColumnIndexOrThrow("taskStopLongitude");
			int stopAccuracyColumn = cursor.getColumnIndexOrThrow("taskStopAccuracy");
			int startReportStateColumn = cursor.getColumnIndexOrThrow("taskStartReportState");
			int stopReportStateColumn = cursor.getColumnIndexOrThrow("taskStopReportState");
			int addressColumn = cursor.getColumnIndexOrThrow("address");
			// Sized to the row count so the list does not grow while rows are copied.
			ArrayList<PatrolTask> tasks = new ArrayList<>(cursor.getCount());

			// The cursor starts before the first row, so the first moveToNext lands on row 0 and
			// the loop ends after the last row.
			while (cursor.moveToNext()) {
				PatrolTask task = new PatrolTask();
				task.taskId = cursor.getInt(taskIdColumn);
				task.onlineTaskId = cursor.getInt(onlineTaskIdColumn);
				task.guid = cursor.getString(guidColumn);
				task.taskTimeBegin = cursor.getLong(taskTimeBeginColumn);
				task.taskTimeEnd = cursor.getLong(taskTimeEndColumn);
				task.stopped = cursor.getInt(stoppedColumn);
				task.distance = cursor.getInt(distanceColumn);
				task.finishState = cursor.getInt(finishStateColumn);
				task.taskStartLatitude = cursor.getDouble(startLatitudeColumn);
				task.taskStartLongitude = cursor.getDouble(startLongitudeColumn);
				task.taskStartAccuracy = cursor.getInt(startAccuracyColumn);
				task.taskStopLatitude = cursor.getDouble(stopLatitudeColumn);
				task.taskStopLongitude = cursor.getDouble(stopLongitudeColumn);
				task.taskStopAccuracy = cursor.getInt(stopAccuracyColumn);
				task.taskStartReportState = cursor.getInt(startReportStateColumn);
				task.taskStopReportState = cursor.getInt(stopReportStateColumn);
				task.address = cursor.getString(addressColumn);
				tasks.add(task);
			}

			result = tasks;
		} finally {
			// Both cleanup steps run even if mapping throws; release returns the query object to
			// Room's pool for reuse.
			cursor.close();
			query.release();
		}

		return result;
	}

	/**
	 * Same mapping as getAllUnFinishTasks but with no filter. With no ORDER BY, the row order is
	 * whatever SQLite yields.
	 */
	@Override
	public List<PatrolTask> getAllTasksForTest() {
		RoomSQLiteQuery query = RoomSQLiteQuery.acquire("select * from PatrolTask ", 0);
		Cursor cursor = this.database.query(query);

		List<PatrolTask> result;
		try {
			int taskIdColumn = cursor.getColumnIndexOrThrow("taskId");
			int onlineTaskIdColumn = cursor.getColumnIndexOrThrow("onlineTaskId");
			int guidColumn = cursor.getColumnIndexOrThrow("guid");
			int taskTimeBeginColumn = cursor.getColumnIndexOrThrow("taskTimeBegin");
			int taskTimeEndColumn = cursor.getColumnIndexOrThrow("taskTimeEnd");
			int stoppedColumn = cursor.getColumnIndexOrThrow("stopped");
			int distanceColumn = cursor.getColumnIndexOrThrow("distance");
			int finishStateColumn = cursor.getColumnIndexOrThrow("finishState");
			int startLatitudeColumn = cursor.getColumnIndexOrThrow("taskStartLatitude");
			int startLongitudeColumn = cursor.getColumnIndexOrThrow("taskStartLongitude");
			int startAccuracyColumn = cursor.getColumnIndexOrThrow("taskStartAccuracy");
			int stopLatitudeColumn = cursor.getColumnIndexOrThrow("taskStopLatitude");
			int stopLongitudeColumn = cursor.getColumnIndexOrThrow("taskStopLongitude");
			int stopAccuracyColumn = cursor.getColumnIndexOrThrow("taskStopAccuracy");
			int startReportStateColumn = cursor.getColumnIndexOrThrow("taskStartReportState");
			int stopReportStateColumn = cursor.getColumnIndexOrThrow("taskStopReportState");
			int addressColumn = cursor.getColumnIndexOrThrow("address");
			ArrayList<PatrolTask> tasks = new ArrayList<>(cursor.getCount());

			while (cursor.moveToNext()) {
				PatrolTask task = new PatrolTask();
				task.taskId = cursor.getInt(taskIdColumn);
				task.onlineTaskId = cursor.getInt(onlineTaskIdColumn);
				task.guid = cursor.getString(guidColumn);
				task.taskTimeBegin = cursor.getLong(taskTimeBeginColumn);
				task.taskTimeEnd = cursor.getLong(taskTimeEndColumn);
				task.stopped = cursor.getInt(stoppedColumn);
				task.distance = cursor.getInt(distanceColumn);
				task.finishState = cursor.getInt(finishStateColumn);
				task.taskStartLatitude = cursor.getDouble(startLatitudeColumn);
				task.taskStartLongitude = cursor.getDouble(startLongitudeColumn);
				task.taskStartAccuracy = cursor.getInt(startAccuracyColumn);
				task.taskStopLatitude = cursor.getDouble(stopLatitudeColumn);
				task.taskStopLongitude = cursor.getDouble(stopLongitudeColumn);
				task.taskStopAccuracy = cursor.getInt(stopAccuracyColumn);
				task.taskStartReportState = cursor.getInt(startReportStateColumn);
				task.taskStopReportState = cursor.getInt(stopReportStateColumn);
				task.address = cursor.getString(addressColumn);
				tasks.add(task);
			}

			result = tasks;
		} finally {
			cursor.close();
			query.release();
		}

		return result;
	}

	/**
	 * Picks the row with the largest taskId, not the latest by time, and returns null when the
	 * table is empty.
	 */
	@Override
	public PatrolTask getCurrentTask() {
		// limit 0,1 means offset 0 and count 1, so at most one row comes back.
		RoomSQLiteQuery query = RoomSQLiteQuery.acquire("select * from PatrolTask order by  taskId desc limit 0,1", 0);
		Cursor cursor = this.database.query(query);

		PatrolTask result;
		try {
			int taskIdColumn = cursor.getColumnIndexOrThrow("taskId");
			int onlineTaskIdColumn = cursor.getColumnIndexOrThrow("onlineTaskId");
			int guidColumn = cursor.getColumnIndexOrThrow("guid");
			int taskTimeBeginColumn = cursor.getColumnIndexOrThrow("taskTimeBegin");
			int taskTimeEndColumn = cursor.getColumnIndexOrThrow("taskTimeEnd");
			int stoppedColumn = cursor.getColumnIndexOrThrow("stopped");
			int distanceColumn = cursor.getColumnIndexOrThrow("distance");
			int finishStateColumn = cursor.getColumnIndexOrThrow("finishState");
			int startLatitudeColumn = cursor.getColumnIndexOrThrow("taskStartLatitude");
			int startLongitudeColumn = cursor.getColumnIndexOrThrow("taskStartLongitude");
			int startAccuracyColumn = cursor.getColumnIndexOrThrow("taskStartAccuracy");
			int stopLatitudeColumn = cursor.getColumnIndexOrThrow("taskStopLatitude");
			int stopLongitudeColumn = cursor.getColumnIndexOrThrow("taskStopLongitude");
			int stopAccuracyColumn = cursor.getColumnIndexOrThrow("taskStopAccuracy");
			int startReportStateColumn = cursor.getColumnIndexOrThrow("taskStartReportState");
			int stopReportStateColumn = cursor.getColumnIndexOrThrow("taskStopReportState");
			int addressColumn = cursor.getColumnIndexOrThrow("address");
			// moveToFirst is false on an empty result, which is the only case that yields null.
			if (cursor.moveToFirst()) {
				PatrolTask task = new PatrolTask();
				task.taskId = cursor.getInt(taskIdColumn);
				task.onlineTaskId = cursor.getInt(onlineTaskIdColumn);
				task.guid = cursor.getString(guidColumn);
				task.taskTimeBegin = cursor.getLong(taskTimeBeginColumn);
				task.taskTimeEnd = cursor.getLong(taskTimeEndColumn);
				task.stopped = cursor.getInt(stoppedColumn);
				task.distance = cursor.getInt(distanceColumn);
				task.finishState = cursor.getInt(finishStateColumn);
				task.taskStartLatitude = cursor.getDouble(startLatitudeColumn);
				task.taskStartLongitude = cursor.getDouble(startLongitudeColumn);
				task.taskStartAccuracy = cursor.getInt(startAccuracyColumn);
				task.taskStopLatitude = cursor.getDouble(stopLatitudeColumn);
				task.taskStopLongitude = cursor.getDouble(stopLongitudeColumn);
				task.taskStopAccuracy = cursor.getInt(stopAccuracyColumn);
				task.taskStartReportState = cursor.getInt(startReportStateColumn);
				task.taskStopReportState = cursor.getInt(stopReportStateColumn);
				task.address = cursor.getString(addressColumn);
				result = task;
			} else {
				result = null;
			}
		} finally {
			cursor.close();
			query.release();
		}

		return result;
	}

	/**
	 * Like getCurrentTask but limited to rows with the given guid. A null guid binds NULL, and
	 * guid = NULL is never true in SQL, so such a call matches no row and returns null.
	 */
	@Override
	public PatrolTask getCurrentTask(String guid) {
		// The 1 gives the pooled query one bind slot for the guid.
		RoomSQLiteQuery query = RoomSQLiteQuery.acquire("select * from PatrolTask where guid=? order by  taskId desc limit 0,1", 1);
		if (guid == null) {
			query.bindNull(1);
		} else {
			query.bindString(1, guid);
		}

		Cursor cursor = this.database.query(query);

		PatrolTask result;
		try {
			int taskIdColumn = cursor.getColumnIndexOrThrow("taskId");
			int onlineTaskIdColumn = cursor.getColumnIndexOrThrow("onlineTaskId");
			int guidColumn = cursor.getColumnIndexOrThrow("guid");
			int taskTimeBeginColumn = cursor.getColumnIndexOrThrow("taskTimeBegin");
			int taskTimeEndColumn = cursor.getColumnIndexOrThrow("taskTimeEnd");
			int stoppedColumn = cursor.getColumnIndexOrThrow("stopped");
			int distanceColumn = cursor.getColumnIndexOrThrow("distance");
			int finishStateColumn = cursor.getColumnIndexOrThrow("finishState");
			int startLatitudeColumn = cursor.getColumnIndexOrThrow("taskStartLatitude");
			int startLongitudeColumn = cursor.getColumnIndexOrThrow("taskStartLongitude");
			int startAccuracyColumn = cursor.getColumnIndexOrThrow("taskStartAccuracy");
			int stopLatitudeColumn = cursor.getColumnIndexOrThrow("taskStopLatitude");
			int stopLongitudeColumn = cursor.getColumnIndexOrThrow("taskStopLongitude");
			int stopAccuracyColumn = cursor.getColumnIndexOrThrow("taskStopAccuracy");
			int startReportStateColumn = cursor.getColumnIndexOrThrow("taskStartReportState");
			int stopReportStateColumn = cursor.getColumnIndexOrThrow("taskStopReportState");
			int addressColumn = cursor.getColumnIndexOrThrow("address");
			if (cursor.moveToFirst()) {
				PatrolTask task = new PatrolTask();
				task.taskId = cursor.getInt(taskIdColumn);
				task.onlineTaskId = cursor.getInt(onlineTaskIdColumn);
				task.guid = cursor.getString(guidColumn);
				task.taskTimeBegin = cursor.getLong(taskTimeBeginColumn);
				task.taskTimeEnd = cursor.getLong(taskTimeEndColumn);
				task.stopped = cursor.getInt(stoppedColumn);
				task.distance = cursor.getInt(distanceColumn);
				task.finishState = cursor.getInt(finishStateColumn);
				task.taskStartLatitude = cursor.getDouble(startLatitudeColumn);
				task.taskStartLongitude = cursor.getDouble(startLongitudeColumn);
				task.taskStartAccuracy = cursor.getInt(startAccuracyColumn);
				task.taskStopLatitude = cursor.getDouble(stopLatitudeColumn);
				task.taskStopLongitude = cursor.getDouble(stopLongitudeColumn);
				task.taskStopAccuracy = cursor.getInt(stopAccuracyColumn);
				task.taskStartReportState = cursor.getInt(startReportStateColumn);
				task.taskStopReportState = cursor.getInt(stopReportStateColumn);
				task.address = cursor.getString(addressColumn);
				result = task;
			} else {
				result = null;
			}
		} finally {
			cursor.close();
			query.release();
		}

		return result;
	}

	/**
	 * Counts the rows with finishState = 0, the same set getAllUnFinishTasks returns, without
	 * loading them.
	 */
	@Override
	public int getIdlePatrolRecord() {
		RoomSQLiteQuery query = RoomSQLiteQuery.acquire("select count(*) from PatrolTask where finishState = 0", 0);
		Cursor cursor = this.database.query(query);

		int result;
		try {
			int count;
			// count(*) yields one row, so this branch supplies the result. Returning from inside
			// try still runs the finally cleanup, and the fallback of 0 covers only a cursor with
			// no rows.
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
				return count;
			}

			result = 0;
		} finally {
			cursor.close();
			query.release();
		}

		return result;
	}

	/**
	 * Looks a task up by its local key. Only the first row is read, and null is returned when no
	 * row has this taskId.
	 */
	@Override
	public PatrolTask getPatrolTask(int taskId) {
		RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM PatrolTask WHERE taskId=? ", 1);
		query.bindLong(1, taskId);
		Cursor cursor = this.database.query(query);

		PatrolTask result;
		try {
			int taskIdColumn = cursor.getColumnIndexOrThrow("taskId");
			int onlineTaskIdColumn = cursor.getColumnIndexOrThrow("onlineTaskId");
			int guidColumn = cursor.getColumnIndexOrThrow("guid");
			int taskTimeBeginColumn = cursor.getColumnIndexOrThrow("taskTimeBegin");
			int taskTimeEndColumn = cursor.getColumnIndexOrThrow("taskTimeEnd");
			int stoppedColumn = cursor.getColumnIndexOrThrow("stopped");
			int distanceColumn = cursor.getColumnIndexOrThrow("distance");
			int finishStateColumn = cursor.getColumnIndexOrThrow("finishState");
			int startLatitudeColumn = cursor.getColumnIndexOrThrow("taskStartLatitude");
			int startLongitudeColumn = cursor.getColumnIndexOrThrow("taskStartLongitude");
			int startAccuracyColumn = cursor.getColumnIndexOrThrow("taskStartAccuracy");
			int stopLatitudeColumn = cursor.getColumnIndexOrThrow("taskStopLatitude");
			int stopLongitudeColumn = cursor.getColumnIndexOrThrow("taskStopLongitude");
			int stopAccuracyColumn = cursor.getColumnIndexOrThrow("taskStopAccuracy");
			int startReportStateColumn = cursor.getColumnIndexOrThrow("taskStartReportState");
			int stopReportStateColumn = cursor.getColumnIndexOrThrow("taskStopReportState");
			int addressColumn = cursor.getColumnIndexOrThrow("address");
			if (cursor.moveToFirst()) {
				PatrolTask task = new PatrolTask();
				task.taskId = cursor.getInt(taskIdColumn);
				task.onlineTaskId = cursor.getInt(onlineTaskIdColumn);
				task.guid = cursor.getString(guidColumn);
				task.taskTimeBegin = cursor.getLong(taskTimeBeginColumn);
				task.taskTimeEnd = cursor.getLong(taskTimeEndColumn);
				task.stopped = cursor.getInt(stoppedColumn);
				task.distance = cursor.getInt(distanceColumn);
				task.finishState = cursor.getInt(finishStateColumn);
				task.taskStartLatitude = cursor.getDouble(startLatitudeColumn);
				task.taskStartLongitude = cursor.getDouble(startLongitudeColumn);
				task.taskStartAccuracy = cursor.getInt(startAccuracyColumn);
				task.taskStopLatitude = cursor.getDouble(stopLatitudeColumn);
				task.taskStopLongitude = cursor.getDouble(stopLongitudeColumn);
				task.taskStopAccuracy = cursor.getInt(stopAccuracyColumn);
				task.taskStartReportState = cursor.getInt(startReportStateColumn);
				task.taskStopReportState = cursor.getInt(stopReportStateColumn);
				task.address = cursor.getString(addressColumn);
				result = task;
			} else {
				result = null;
			}
		} finally {
			cursor.close();
			query.release();
		}

		return result;
	}

	/**
	 * Finds a task by the server id stored through setOnlineTaskId. Only the first matching row is
	 * read; with no ORDER BY, which row comes first when several share the id is left to SQLite.
	 */
	@Override
	public PatrolTask getPatrolTaskByOnlineId(int onlineId) {
		RoomSQLiteQuery query = RoomSQLiteQuery.acquire("select * from  PatrolTask where onlineTaskId=?", 1);
		query.bindLong(1, onlineId);
		Cursor cursor = this.database.query(query);

		PatrolTask result;
		try {
			int taskIdColumn = cursor.getColumnIndexOrThrow("taskId");
			int onlineTaskIdColumn = cursor.getColumnIndexOrThrow("onlineTaskId");
			int guidColumn = cursor.getColumnIndexOrThrow("guid");
			int taskTimeBeginColumn = cursor.getColumnIndexOrThrow("taskTimeBegin");
			int taskTimeEndColumn = cursor.getColumnIndexOrThrow("taskTimeEnd");
			int stoppedColumn = cursor.getColumnIndexOrThrow("stopped");
			int distanceColumn = cursor.getColumnIndexOrThrow("distance");
			int finishStateColumn = cursor.getColumnIndexOrThrow("finishState");
			int startLatitudeColumn = cursor.getColumnIndexOrThrow("taskStartLatitude");
			int startLongitudeColumn = cursor.getColumnIndexOrThrow("taskStartLongitude");
			int startAccuracyColumn = cursor.getColumnIndexOrThrow("taskStartAccuracy");
			int stopLatitudeColumn = cursor.getColumnIndexOrThrow("taskStopLatitude");
			int stopLongitudeColumn = cursor.getColumnIndexOrThrow("taskStopLongitude");
			int stopAccuracyColumn = cursor.getColumnIndexOrThrow("taskStopAccuracy");
			int startReportStateColumn = cursor.getColumnIndexOrThrow("taskStartReportState");
			int stopReportStateColumn = cursor.getColumnIndexOrThrow("taskStopReportState");
			int addressColumn = cursor.getColumnIndexOrThrow("address");
			if (cursor.moveToFirst()) {
				PatrolTask task = new PatrolTask();
				task.taskId = cursor.getInt(taskIdColumn);
				task.onlineTaskId = cursor.getInt(onlineTaskIdColumn);
				task.guid = cursor.getString(guidColumn);
				task.taskTimeBegin = cursor.getLong(taskTimeBeginColumn);
				task.taskTimeEnd = cursor.getLong(taskTimeEndColumn);
				task.stopped = cursor.getInt(stoppedColumn);
				task.distance = cursor.getInt(distanceColumn);
				task.finishState = cursor.getInt(finishStateColumn);
				task.taskStartLatitude = cursor.getDouble(startLatitudeColumn);
				task.taskStartLongitude = cursor.getDouble(startLongitudeColumn);
				task.taskStartAccuracy = cursor.getInt(startAccuracyColumn);
				task.taskStopLatitude = cursor.getDouble(stopLatitudeColumn);
				task.taskStopLongitude = cursor.getDouble(stopLongitudeColumn);
				task.taskStopAccuracy = cursor.getInt(stopAccuracyColumn);
				task.taskStartReportState = cursor.getInt(startReportStateColumn);
				task.taskStopReportState = cursor.getInt(stopReportStateColumn);
				task.address = cursor.getString(addressColumn);
				result = task;
			} else {
				result = null;
			}
		} finally {
			cursor.close();
			query.release();
		}

		return result;
	}
}
