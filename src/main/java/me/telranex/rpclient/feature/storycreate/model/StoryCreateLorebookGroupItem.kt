package me.telranex.rpclient.feature.storycreate.model

data class StoryCreateLorebookGroupItem(
    val lorebookId: Long,
    val lorebookName: String,
    val entries: List<StoryCreateLorebookEntryItem>,
)
