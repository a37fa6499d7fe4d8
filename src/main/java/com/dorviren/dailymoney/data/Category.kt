/*
 * Category with two name fields, a type string and a custom flag.
 */
package com.dorviren.dailymoney.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "categories")
data class Category(
    @PrimaryKey val id: String,
    val nameMm: String,
    val nameEn: String,
    val type: String,
    val isCustom: Boolean = false,
)
