/*
 * Hosts the JSON viewer. onCreate passes the title and JSON text from the launching intent to the
 * view model as Init. ViewContent renders the view model's state and forwards user intents back
 * through emit. The activity finishes once the state becomes Finished.
 */
package me.telranex.rpclient.feature.jsonviewer

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import me.telranex.rpclient.R
import me.telranex.rpclient.feature.jsonviewer.presentation.JsonViewerUiIntent
import me.telranex.rpclient.feature.jsonviewer.presentation.JsonViewerUiState
import me.telranex.rpclient.feature.jsonviewer.ui.JsonViewerLayout
import me.telranex.rpclient.libs.core.CoreActivity

class JsonViewerActivity : CoreActivity() {
    private val mViewModel: JsonViewerViewModel by viewModels()

    @Composable
    override fun ViewContent() {
        val uiState = mViewModel.uiStateFlow.collectAsState()
        // Keyed on the state, so the check reruns on each new state rather than on every
        // recomposition.
        LaunchedEffect(uiState.value) {
            if (uiState.value is JsonViewerUiState.Finished) {
                finish()
            }
        }
        JsonViewerLayout(uiState.value, mViewModel::emit)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a title extra the generic viewer title is used. A missing JSON extra arrives as
        // null, and the view model shows it as unavailable.
        val title = intent.getStringExtra(EXTRA_TITLE) ?: getString(R.string.json_viewer)
        mViewModel.emit(JsonViewerUiIntent.Init(title, intent.getStringExtra(EXTRA_JSON)))
    }

    companion object {
        private const val EXTRA_TITLE = "title"
        private const val EXTRA_JSON = "json"

        fun intent(context: Context, title: String, json: String): Intent =
            Intent(context, JsonViewerActivity::class.java).putExtra(EXTRA_TITLE, title).putExtra(EXTRA_JSON, json)
    }
}
