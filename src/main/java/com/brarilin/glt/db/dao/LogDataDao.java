/*
 * Declares inserting, clearing and listing LogData entries; LogDataDao_Impl implements it.
 */
package com.brarilin.glt.db.dao;

import com.brarilin.glt.db.entity.LogData;

import java.util.List;

public interface LogDataDao {

    long add(LogData log);

    void deleteAll();

    List<LogData> getAllLog();
}
