/*
 * Marks an interface as a Room data-access object that declares no methods.
 */
package com.brarilin.glt.db.dao;

import android.arch.persistence.room.Dao;

@Dao
public interface ForestAreaDao {
}
