/*
 * Category with two name fields, a type string and a custom flag.
 */
package com.dorviren.dailymoney.data

data class Category(
    val id: String,
    val nameMm: String,
    val nameEn: String,
    val type: String,
    val isCustom: Boolean = false,
)
