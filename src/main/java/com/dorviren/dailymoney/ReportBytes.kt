/*
 * Turns a snapshot and range into report bytes, with ReportExporter doing the rendering.
 */
package com.dorviren.dailymoney

import com.dorviren.dailymoney.data.Snapshot
import com.dorviren.dailymoney.domain.FinanceStats
import com.dorviren.dailymoney.util.ReportExporter

import java.io.ByteArrayOutputStream

/** Renders the chosen report format into bytes. */
suspend fun buildReportBytes(format: String, copy: Snapshot, range: FinanceStats.Range): ByteArray =
    if (format == "CSV") {
        // Reached only for exactly "CSV", so "csv" or any other string goes to PDF; csv fills the
        // buffer before toByteArray reads it.
        ByteArrayOutputStream().also { ReportExporter.csv(copy, range, it) }.toByteArray()
    } else {
        ReportExporter.pdf(copy, range)
    }
