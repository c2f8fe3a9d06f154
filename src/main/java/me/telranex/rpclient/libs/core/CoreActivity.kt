/*
 * Base activity that builds its Compose screen in onCreate, wrapping the subclass's ViewContent in
 * AppTheme and enabling edge-to-edge unless a subclass opts out.
 */
package me.telranex.rpclient.libs.core

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.Composable
import me.telranex.rpclient.ui.theme.AppTheme

abstract class CoreActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // initView runs inside this call, so any subclass onCreate code placed after super runs
        // once the content is already set.
        super.onCreate(savedInstanceState)
        initView()
    }

    protected open fun isEnableEdgeToEdge(): Boolean = true

    private fun initView() {
        if (isEnableEdgeToEdge()) {
            enableEdgeToEdge()
        }

        setContent {
            AppTheme(content = content)
        }
    }

    // Wraps the subclass's screen content for the theme
    private val content: @Composable () -> Unit
        get() = {
            ViewContent()
        }

    @Composable
    protected abstract fun ViewContent()
}
