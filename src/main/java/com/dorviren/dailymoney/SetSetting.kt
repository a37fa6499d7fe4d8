/*
 * Writes one setting value under its key through the repository.
 */
package com.dorviren.dailymoney

import com.dorviren.dailymoney.data.MoneyRepository

suspend fun setSetting(repository: MoneyRepository, key: String, value: String) {
    repository.set(key, value)
}
