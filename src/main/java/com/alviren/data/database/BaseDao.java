/*
 * Generic Room DAO base that gives an entity type insert, update and delete, where insert replaces
 * any row with the same primary key.
 */
package com.alviren.data.database;

import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Update;

public interface BaseDao<T> {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(T obj);

    @Update
    void update(T obj);

    @Delete
    void delete(T obj);
}
