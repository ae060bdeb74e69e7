/*
 * Room table holding only task ids, one row per taskId.
 */
package com.brarilin.glt.db.entity;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

@Entity
public class UploadTask {
    @PrimaryKey
    public int taskId;
}
