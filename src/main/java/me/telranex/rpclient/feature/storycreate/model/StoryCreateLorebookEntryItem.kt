package me.telranex.rpclient.feature.storycreate.model

data class StoryCreateLorebookEntryItem(
    val id: Long,
    val lorebookName: String,
    val name: String,
    val content: String,
    val keywords: List<String>,
    val constant: Boolean,
    val order: Int,
    val depth: Int,
)
