/*
 * One stored setting: a string value under a unique string key.
 */
package com.dorviren.dailymoney.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "settings")
data class AppSetting(@PrimaryKey val key: String, val value: String)
