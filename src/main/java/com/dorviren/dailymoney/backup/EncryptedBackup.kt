/*
 * Builds password-protected backups of a ledger snapshot and reads them back. On export, serialize
 * turns the snapshot and its receipt images into gzipped JSON, and encrypt wraps the result in
 * AES-GCM. On import, decrypt checks and opens the container, deserialize rebuilds the snapshot
 * and image map, and restore writes the images and hands the snapshot to the repository. Each
 * stage checks size limits and receipt file names, so bad input fails before it reaches the
 * filesystem or the database.
 */
package com.dorviren.dailymoney.backup

import android.content.Context
import com.dorviren.dailymoney.data.Account
import com.dorviren.dailymoney.data.AppSetting
import com.dorviren.dailymoney.data.Budget
import com.dorviren.dailymoney.data.Category
import com.dorviren.dailymoney.data.Debt
import com.dorviren.dailymoney.data.DebtRepayment
import com.dorviren.dailymoney.data.LedgerEntry
import com.dorviren.dailymoney.data.MoneyRepository
import com.dorviren.dailymoney.data.SavingsGoal
import com.dorviren.dailymoney.data.Snapshot
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.security.SecureRandom
import java.util.Arrays
import java.util.Base64
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec
import org.json.JSONArray
import org.json.JSONObject

object EncryptedBackup {
    /**
     * Five ASCII bytes that start every backup file; they are also fed to GCM as associated data,
     * so the tag covers them.
     */
    private val magic = "FCDM1".toByteArray(Charsets.US_ASCII)
    private val random = SecureRandom()
    internal const val MAX_RECEIPT_BYTES = 5 * 1024 * 1024
    /**
     * One cap used in three places: compressed JSON size, encrypted file size and uncompressed
     * JSON size.
     */
    internal const val MAX_BACKUP_BYTES = 96 * 1024 * 1024
    // Restricts image names before they ever become filesystem paths.
    private val receiptNamePattern = Regex("""[a-fA-F0-9-]{36}\.(png|jpg|webp)""")

    data class Restored(val snapshot: Snapshot, val images: Map<String, ByteArray>)

    /**
     * Uses PBKDF2-HMAC-SHA256 with 210,000 iterations to make a 256-bit AES key, so each guess at
     * the password is costly.
     */
    private fun derive(password: CharArray, salt: ByteArray): SecretKeySpec {
        require(password.size >= 8) { "Password must contain at least 8 characters" }
        val spec = PBEKeySpec(password, salt, 210_000, 256)
        return try {
            SecretKeySpec(
                SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).encoded,
                "AES",
            )
        } finally {
            // Clears the spec's copy of the password even if key generation throws; the caller's
            // array is left as it was.
            spec.clearPassword()
        }
    }

    /**
     * getString throws JSONException on a missing key, so a required field that is absent aborts
     * the whole restore.
     */
    private fun JSONObject.str(k: String) = getString(k)
    private fun JSONObject.optNullable(k: String): String? = if (isNull(k)) null else getString(k)
    /**
     * Writes an explicit JSON null so the key is always present; optNullable and isNull read it
     * back as null.
     */
    private fun JSONObject.nullable(k: String, value: Any?) { put(k, value ?: JSONObject.NULL) }
    private fun <T> List<T>.arr(f: (T) -> JSONObject): JSONArray {
        return JSONArray().also { array -> forEach { array.put(f(it)) } }
    }
    private fun JSONArray.objects(): List<JSONObject> = (0 until length()).map(::getJSONObject)

    fun serialize(context: Context, s: Snapshot): ByteArray {
        val root = JSONObject().put("version", 1).put("app", "Sample Ledger")
        root.put("accounts", s.accounts.arr { JSONObject().put("id", it.id).put("name", it.name).put("opening", it.openingBalance).put("savings", it.savings).put("active", it.active).put("created", it.createdAt) })
        root.put("categories", s.categories.arr { JSONObject().put("id", it.id).put("mm", it.nameMm).put("en", it.nameEn).put("type", it.type).put("custom", it.isCustom) })
        root.put("entries", s.entries.arr {
            JSONObject().put("id", it.id).put("request", it.requestId).put("kind", it.kind).put("amount", it.amount)
                .put("account", it.accountId).apply { nullable("to", it.toAccountId); nullable("category", it.categoryId); nullable("debt", it.debtId); nullable("receipt", it.receiptFile) }
                .put("time", it.occurredAt).put("note", it.note).put("created", it.createdAt)
        })
        root.put("debts", s.debts.arr {
            JSONObject().put("id", it.id).put("person", it.person).put("direction", it.direction).put("principal", it.principal).put("issued", it.issuedAt).apply { nullable("due", it.dueAt) }.put("note", it.note)
        })
        root.put("repayments", s.repayments.arr { JSONObject().put("id", it.id).put("debt", it.debtId).put("ledger", it.ledgerId).put("amount", it.amount).put("paid", it.paidAt).put("note", it.note) })
        root.put("budgets", s.budgets.arr { JSONObject().put("category", it.categoryId).put("month", it.monthKey).put("limit", it.limitAmount) })
        root.put("goals", s.goals.arr { JSONObject().put("id", it.id).put("title", it.title).put("account", it.accountId).put("target", it.targetAmount).apply { nullable("deadline", it.targetAt) } })
        root.put("settings", s.settings.arr { JSONObject().put("key", it.key).put("value", it.value) })
        val images = JSONObject()
        // distinct stores each receipt once, even when several entries share the same file.
        s.entries.mapNotNull { it.receiptFile }.distinct().forEach { f ->
            require(receiptNamePattern.matches(f)) { "Unsafe receipt file name" }
            val file = File(context.filesDir, "receipts/$f")
            require(file.exists()) { "Missing receipt image: $f" }
            require(file.length() <= MAX_RECEIPT_BYTES) { "Receipt too large" }
            // Images are embedded as Base64 text, which takes about 4/3 of the raw size; this
            // counts toward the compressed cap.
            images.put(f, Base64.getEncoder().encodeToString(file.readBytes()))
        }
        root.put("images", images)
        val raw = ByteArrayOutputStream()
        // Close before validating so the GZIP trailer is fully flushed.
        GZIPOutputStream(raw).use { it.write(root.toString().toByteArray(Charsets.UTF_8)) }
        val compressed = raw.toByteArray()
        require(compressed.size <= MAX_BACKUP_BYTES) { "Backup too large" }
        return compressed
    }

    fun encrypt(payload: ByteArray, password: CharArray): ByteArray {
        // A fresh 16-byte salt and 12-byte IV on every call mean the same password gives a new key
        // each time, so no key and IV pair repeats.
        val salt = ByteArray(16).also(random::nextBytes)
        val iv = ByteArray(12).also(random::nextBytes)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        // The 128-bit tag is added to the end of the ciphertext by doFinal.
        cipher.init(Cipher.ENCRYPT_MODE, derive(password, salt), GCMParameterSpec(128, iv))
        cipher.updateAAD(magic)
        return ByteArrayOutputStream().apply {
            // Layout: magic (bytes 0 to 4), salt (5 to 20), IV (21 to 32), then ciphertext plus
            // the 16-byte tag.
            write(magic); write(salt); write(iv); write(cipher.doFinal(payload))
        }.toByteArray()
    }

    fun decrypt(blob: ByteArray, password: CharArray): ByteArray {
        // The header is 5 + 16 + 12 = 33 bytes and the tag adds 16, so 49 bytes would be an empty
        // payload; 50 requires at least one byte of ciphertext.
        require(blob.size in 50..MAX_BACKUP_BYTES) { "Invalid backup file size" }
        require(Arrays.equals(blob.copyOfRange(0, 5), magic)) { "Not a Sample Ledger backup" }
        // The salt and IV are not passed as associated data, but changing them changes the key or
        // nonce, so the tag check still fails.
        val salt = blob.copyOfRange(5, 21)
        val iv = blob.copyOfRange(21, 33)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.DECRYPT_MODE, derive(password, salt), GCMParameterSpec(128, iv))
        cipher.updateAAD(magic)
        // doFinal throws AEADBadTagException for a wrong password or altered bytes, and no
        // plaintext is returned in that case.
        return cipher.doFinal(blob, 33, blob.size - 33)
    }

    /**
     * Reads in chunks rather than all at once, so a small payload that inflates hugely is stopped
     * at the cap.
     */
    private fun uncompress(payload: ByteArray): ByteArray {
        val output = ByteArrayOutputStream()
        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
        GZIPInputStream(ByteArrayInputStream(payload)).use { input ->
            while (true) {
                val n = input.read(buffer)
                if (n < 0) break
                // Checked before each write, so the buffer never grows past MAX_BACKUP_BYTES; for
                // example, a read of 8192 bytes with 96 MiB minus 100 already held throws.
                require(output.size() + n <= MAX_BACKUP_BYTES) { "Uncompressed backup too large" }
                output.write(buffer, 0, n)
            }
        }
        return output.toByteArray()
    }

    fun deserialize(payload: ByteArray): Restored {
        val root = JSONObject(uncompress(payload).toString(Charsets.UTF_8))
        // Matches the version and app values that serialize writes; any other pair is rejected
        // before fields are read.
        require(root.getInt("version") == 1 && root.getString("app") == "Sample Ledger") { "Unsupported backup format" }
        val snapshot = Snapshot(
            accounts = root.getJSONArray("accounts").objects().map { Account(it.str("id"), it.str("name"), it.getLong("opening"), it.getBoolean("savings"), it.getBoolean("active"), it.getLong("created")) },
            categories = root.getJSONArray("categories").objects().map { Category(it.str("id"), it.str("mm"), it.str("en"), it.str("type"), it.getBoolean("custom")) },
            entries = root.getJSONArray("entries").objects().map {
                LedgerEntry(it.str("id"), it.str("request"), it.str("kind"), it.getLong("amount"), it.str("account"), it.optNullable("to"), it.optNullable("category"), it.optNullable("debt"), it.getLong("time"), it.str("note"), it.optNullable("receipt"), it.getLong("created"))
            },
            debts = root.getJSONArray("debts").objects().map {
                // isNull is also true when the key is absent, so a missing due date becomes null
                // instead of an error.
                Debt(it.str("id"), it.str("person"), it.str("direction"), it.getLong("principal"), it.getLong("issued"), if (it.isNull("due")) null else it.getLong("due"), it.str("note"))
            },
            repayments = root.getJSONArray("repayments").objects().map { DebtRepayment(it.str("id"), it.str("debt"), it.str("ledger"), it.getLong("amount"), it.getLong("paid"), it.str("note")) },
            budgets = root.getJSONArray("budgets").objects().map { Budget(it.str("category"), it.str("month"), it.getLong("limit")) },
            goals = root.getJSONArray("goals").objects().map { SavingsGoal(it.str("id"), it.str("title"), it.str("account"), it.getLong("target"), if (it.isNull("deadline")) null else it.getLong("deadline")) },
            settings = root.getJSONArray("settings").objects().map { AppSetting(it.str("key"), it.str("value")) },
        )
        val images = mutableMapOf<String, ByteArray>()
        val jsonImages = root.getJSONObject("images")
        for (key in jsonImages.keys()) {
            // Image keys get the same name check as on export, because restore uses them directly
            // as file names.
            require(receiptNamePattern.matches(key))
            val value = Base64.getDecoder().decode(jsonImages.getString(key))
            // Rejects an empty decode and any image larger than the per-receipt limit.
            require(value.isNotEmpty() && value.size <= MAX_RECEIPT_BYTES) { "Invalid receipt image" }
            images[key] = value
        }
        val expectedImages = snapshot.entries.mapNotNull { it.receiptFile }.toSet()
        expectedImages.forEach { require(receiptNamePattern.matches(it)) }
        // Set equality: every entry's receipt must have an image, and no image may exist without
        // an entry.
        require(images.keys == expectedImages) { "Backup contains missing or unexpected receipt images" }
        return Restored(snapshot, images)
    }

    suspend fun restore(context: Context, repository: MoneyRepository, restored: Restored) {
        // Validation runs before any file is written, so a rejected snapshot leaves the receipts
        // folder untouched.
        repository.validateRestore(restored.snapshot)
        val receiptDir = File(context.filesDir, "receipts").also(File::mkdirs)
        val written = mutableListOf<File>()
        try {
            restored.images.forEach { (name, bytes) ->
                val file = File(receiptDir, name)
                // An existing file with identical bytes is reused and not added to written, so a
                // later rollback never deletes it.
                if (!file.exists()) { file.writeBytes(bytes); written += file }
                else check(file.readBytes().contentEquals(bytes)) { "Receipt file collision; restore cancelled" }
            }
            // The repository restore runs only after every image is on disk.
            repository.restore(restored.snapshot)
        } catch (error: Throwable) {
            // Catches Throwable, including coroutine cancellation, deletes only the files this
            // call created, and then rethrows the original error.
            written.forEach(File::delete)
            throw error
        }
    }
}
