package me.telranex.rpclient.libs.groupchat

/**
 * Continue extends the speaker's last message instead of writing a new one.
 */
enum class GroupChatGenerationMode {
    Normal,
    Continue,
}
