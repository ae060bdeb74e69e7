/*
 * Room table storing one JSON string per user, keyed by the non-null userId.
 */
package com.brarilin.glt.db.entity;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

@Entity
public class ForestAreaData {
    @PrimaryKey
    @NonNull
    public String userId;
    public String beanJson;
}
