package me.telranex.rpclient.libs

import android.content.Context
import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * The app's settings, kept in SharedPreferences under each property's name. Every read goes to the
 * preferences, so a change applies on the next read. init must run first; before it, access throws.
 */
object AppModel {
    private lateinit var mPreferences: SharedPreferences

    fun init(context: Context) {
        mPreferences = context.getSharedPreferences("app_model", Context.MODE_PRIVATE)
    }

    var userName by preference("User")
    var userDescription by preference("")

    // File uuid of the user's avatar; empty for none.
    var userAvatar by preference("")

    // 0 means no provider selected.
    var selectedProviderId by preference(0L)

    // ExampleDialogueBehavior.persistedValue; empty means the default behavior.
    var exampleDialogueBehavior by preference("")
    var memoryEnabled by preference(false)
    var includeSystemPrompt by preference(true)
    var streamingEnabled by preference(true)

    var worldInfoBudgetPercent by preference(25)

    // 0 means no token cap.
    var worldInfoBudgetCap by preference(0)
    var worldInfoOverflowAlert by preference(true)

    // 0 means the summary follows the selected provider.
    var summaryProviderId by preference(0L)
    var autoSummaryEnabled by preference(false)
    var summaryTriggerMessageCount by preference(20)
    var summaryWordsLimit by preference(500)
    var summaryMaxMessagesPerRequest by preference(0)
    var summaryResponseTokens by preference(800)

    // SummaryInjectionPosition and SummaryInjectionRole names; depth and role apply to InChat.
    var summaryInjectionPosition by preference("AfterMain")
    var summaryInjectionDepth by preference(4)
    var summaryInjectionRole by preference("System")

    var longPressCopyEnabled by preference(false)

    var lastUpgradeVersionCode by preference(0L)

    @Suppress("UNCHECKED_CAST")
    private fun <T> preference(default: T) = object : ReadWriteProperty<AppModel, T> {
        override fun getValue(thisRef: AppModel, property: KProperty<*>): T = with(mPreferences) {
            when (default) {
                is Boolean -> getBoolean(property.name, default)
                is Int -> getInt(property.name, default)
                is Long -> getLong(property.name, default)
                else -> getString(property.name, default as String)
            } as T
        }

        override fun setValue(thisRef: AppModel, property: KProperty<*>, value: T) {
            mPreferences.edit().apply {
                when (value) {
                    is Boolean -> putBoolean(property.name, value)
                    is Int -> putInt(property.name, value)
                    is Long -> putLong(property.name, value)
                    else -> putString(property.name, value as String)
                }
            }.apply()
        }
    }
}
