package me.telranex.rpclient.libs.utils

import android.content.Context
import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Reads the whole document behind uri as UTF-8 text. */
suspend fun Context.readDocumentText(uri: Uri): String = withContext(Dispatchers.IO) {
    requireNotNull(contentResolver.openInputStream(uri)) { "Cannot open $uri" }.use { it.reader().readText() }
}

/** Replaces the document behind uri with text, as UTF-8. */
suspend fun Context.writeDocumentText(uri: Uri, text: String) = withContext(Dispatchers.IO) {
    requireNotNull(contentResolver.openOutputStream(uri, "wt")) { "Cannot open $uri" }.use { it.write(text.toByteArray()) }
}
