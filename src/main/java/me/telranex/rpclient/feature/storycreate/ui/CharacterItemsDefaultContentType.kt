package me.telranex.rpclient.feature.storycreate.ui

// Default content type for character items: none
internal object CharacterItemsDefaultContentType : (Any?) -> Nothing? {
    /**
     * Null here puts every character item in one shared content type.
     */
    override fun invoke(item: Any?) = null
}
