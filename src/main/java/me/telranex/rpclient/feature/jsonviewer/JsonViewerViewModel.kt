/*
 * Parses a JSON payload on Dispatchers.Default and lets the user walk it one level at a time.
 * mPath holds the chain from the root to the node on screen. EntrySelected pushes a container
 * child and GoToPreviousLevel pops one; each change rebuilds the Normal state through show(),
 * which lists the current node's members with typed previews. Text that is not one JSON document
 * is retried as a stream of "data:" lines.
 */
package me.telranex.rpclient.feature.jsonviewer

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import kotlinx.coroutines.Dispatchers
import me.telranex.rpclient.R
import me.telranex.rpclient.feature.jsonviewer.model.JsonViewerEntry
import me.telranex.rpclient.feature.jsonviewer.model.JsonViewerNodeType
import me.telranex.rpclient.feature.jsonviewer.presentation.JsonViewerUiIntent
import me.telranex.rpclient.feature.jsonviewer.presentation.JsonViewerUiState
import me.telranex.rpclient.libs.core.AsyncTask
import me.telranex.rpclient.libs.core.CoreViewModel
import me.telranex.rpclient.libs.llm.adapter.parseStreamJsonObject

class JsonViewerViewModel : CoreViewModel<JsonViewerUiState, JsonViewerUiIntent>(JsonViewerUiState.None) {
    /**
     * Kept from Init so every Normal state that show() rebuilds carries the same title.
     */
    private var mTitle = ""

    // The nodes from the root down to the one shown, each with its label.
    private val mPath = mutableListOf<Pair<String, JsonElement>>()

    override fun handleIntent(intent: JsonViewerUiIntent) {
        when (intent) {
            is JsonViewerUiIntent.Init -> if (uiStateFlow.value == JsonViewerUiState.None) init(intent)
            is JsonViewerUiIntent.EntrySelected -> {
                // entryId indexes the same children list that show() numbered, because a
                // container's listed entries are its children in that order. Only objects and
                // arrays are pushed, so selecting a scalar changes nothing.
                val child = children(mPath.last().second)[intent.entryId]
                if (child.second.isJsonObject || child.second.isJsonArray) {
                    mPath += child
                    show()
                }
            }
            // The size guard keeps the root in mPath, so going up never empties it.
            JsonViewerUiIntent.GoToPreviousLevel -> if (mPath.size > 1) {
                mPath.removeAt(mPath.lastIndex)
                show()
            }
            // Back closes the screen from any state; the activity finishes when it sees Finished.
            JsonViewerUiIntent.Back -> setup(JsonViewerUiState.Finished(uiStateFlow.value))
        }
    }

    // A parse failure leaves the Invalid state the task restores.
    private fun init(intent: JsonViewerUiIntent.Init) {
        mTitle = intent.title
        // A null json is shown as Invalid at once, without passing through Loading.
        if (intent.json == null) {
            setup(JsonViewerUiState.Invalid(mTitle, R.string.json_payload_unavailable))
            return
        }
        setup(JsonViewerUiState.Loading)
        launch(AsyncTask(Dispatchers.Default, JsonViewerUiState.Invalid(mTitle, R.string.json_invalid_desc)) {
            // The root is pushed with the label "Root" before show() builds the first listing.
            mPath += ROOT_LABEL to parse(intent.json)
            show()
        })
    }

    // A streamed response is not one document: its "data:" chunks are shown as an array.
    private fun parse(json: String): JsonElement = runCatching { JsonParser.parseString(json) }.getOrElse { error ->
        val chunks = json.lines().filter { it.startsWith("data:") }.mapNotNull { parseStreamJsonObject(it.removePrefix("data:").trim()) }
        // When no chunk parses, the original parse error is rethrown, so the task's Invalid state
        // applies. Example: two "data:" lines whose chunks both parse give a two-element array,
        // labelled "[0]" and "[1]".
        if (chunks.isEmpty()) throw error
        JsonArray().apply { chunks.forEach(::add) }
    }

    // A scalar root is listed as its own single entry.
    private fun show() {
        // Example: for a root {"a":1,"b":[2]}, the listing has entries a and b with child count 2.
        // For a root that is the number 5, children is empty, so the listing is the single pair
        // ("Root", 5) with child count 0.
        val node = mPath.last().second
        val children = children(node)
        val listed = if (node.isJsonObject || node.isJsonArray) children else listOf(mPath.last())
        // valuePreview is the element's compact JSON text cut to PREVIEW_LENGTH characters, so
        // strings keep their quotes. depth is the same for every entry, the current level.
        // badgeText is set only for container values and holds their child count.
        setup(
            JsonViewerUiState.Normal(
                title = mTitle,
                currentPathLabels = mPath.map { it.first },
                currentNodeType = typeOf(node),
                currentNodeChildCount = children.size,
                entries = listed.mapIndexed { i, (key, value) ->
                    JsonViewerEntry(
                        id = i,
                        key = key,
                        type = typeOf(value),
                        valuePreview = value.toString().take(PREVIEW_LENGTH),
                        depth = mPath.size - 1,
                        badgeText = if (value.isJsonObject || value.isJsonArray) children(value).size.toString() else null,
                    )
                },
                canGoToPreviousLevel = mPath.size > 1,
            ),
        )
    }

    /**
     * Object members keep Gson's entry order. Array elements are labelled by index; for example,
     * the third becomes "[2]".
     */
    private fun children(node: JsonElement): List<Pair<String, JsonElement>> = when {
        node.isJsonObject -> node.asJsonObject.entrySet().map { it.key to it.value }
        node.isJsonArray -> node.asJsonArray.mapIndexed { i, value -> "[$i]" to value }
        else -> emptyList()
    }

    /**
     * Object, array and null are tested first because asJsonPrimitive works only on a primitive.
     * Any primitive that is neither boolean nor number falls through to String.
     */
    private fun typeOf(node: JsonElement): JsonViewerNodeType = when {
        node.isJsonObject -> JsonViewerNodeType.Object
        node.isJsonArray -> JsonViewerNodeType.Array
        node.isJsonNull -> JsonViewerNodeType.Null
        node.asJsonPrimitive.isBoolean -> JsonViewerNodeType.Boolean
        node.asJsonPrimitive.isNumber -> JsonViewerNodeType.Number
        else -> JsonViewerNodeType.String
    }

    private companion object {
        const val ROOT_LABEL = "Root"
        const val PREVIEW_LENGTH = 120
    }
}
