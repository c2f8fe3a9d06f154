/*
 * Kinds of JSON node the viewer tells apart, each carrying the string resource used as its type
 * label.
 */
package me.telranex.rpclient.feature.jsonviewer.model

import androidx.annotation.StringRes
import me.telranex.rpclient.R

enum class JsonViewerNodeType(@StringRes val label: Int) {
    Object(R.string.json_type_object),
    Array(R.string.json_type_array),
    String(R.string.json_type_string),
    Number(R.string.json_type_number),
    Boolean(R.string.json_type_boolean),
    Null(R.string.json_type_null),
}
