package me.telranex.rpclient.feature.storycreate.ui

// Default content type for lorebook group items: none
internal object LorebookGroupItemsDefaultContentType : (Any?) -> Nothing? {
    /**
     * Null here puts every lorebook group item in one shared content type.
     */
    override fun invoke(item: Any?) = null
}
