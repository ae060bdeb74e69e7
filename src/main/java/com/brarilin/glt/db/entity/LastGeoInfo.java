/*
 * Room table LastGeoInfo holding one location fix; id is a plain primary key whose value the
 * caller sets.
 */
package com.brarilin.glt.db.entity;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

@Entity(tableName = "LastGeoInfo")
public class LastGeoInfo {

    public double latitude;
    public double longitude;
    @PrimaryKey
    public int id;
    public long time;
    public float accuracy;
    public String provider;
}
