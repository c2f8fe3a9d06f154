/*
 * Reads and writes whole documents behind content Uris on the IO dispatcher. It throws
 * FileNotFoundException when the resolver returns no stream.
 */
package me.telranex.rpclient.libs.utils

import android.content.Context
import android.net.Uri
import java.io.FileNotFoundException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Reads the whole document behind uri. */
suspend fun Context.readDocumentBytes(uri: Uri): ByteArray = withContext(Dispatchers.IO) {
    (contentResolver.openInputStream(uri) ?: throw FileNotFoundException(uri.toString())).use { it.readBytes() }
}

/**
 * Decodes the bytes as UTF-8, turning malformed sequences into replacement characters instead of
 * failing.
 */
suspend fun Context.readDocumentText(uri: Uri): String = readDocumentBytes(uri).decodeToString()

/** Replaces the document behind uri with text, as UTF-8. */
suspend fun Context.writeDocumentText(uri: Uri, text: String): Unit = withContext(Dispatchers.IO) {
    (contentResolver.openOutputStream(uri, "wt") ?: throw FileNotFoundException(uri.toString())).use { it.write(text.toByteArray()) }
}
