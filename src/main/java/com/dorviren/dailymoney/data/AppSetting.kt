/*
 * One stored setting: a string value under a unique string key.
 */
package com.dorviren.dailymoney.data

data class AppSetting(val key: String, val value: String)
