package me.telranex.rpclient.libs.prompt

/**
 * How example dialogues enter the chat prompt: Normal ones are the first thing dropped when the
 * context is full, Pinned ones are always kept, Disabled ones are never sent.
 */
enum class ExampleDialogueBehavior(val persistedValue: String) {
    Normal("normal"),
    Pinned("pinned"),
    Disabled("disabled");

    companion object {
        val default = Normal

        fun fromPersistedValue(value: String): ExampleDialogueBehavior =
            entries.firstOrNull { it.persistedValue == value } ?: default
    }
}

/** Reads the current setting each time a prompt is built. */
fun interface ExampleDialogueBehaviorProvider {
    fun current(): ExampleDialogueBehavior
}
