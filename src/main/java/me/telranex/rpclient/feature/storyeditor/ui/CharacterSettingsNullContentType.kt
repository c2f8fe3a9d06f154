package me.telranex.rpclient.feature.storyeditor.ui

/**
 * 人物设定 LazyColumn 的 contentType key 组件类。
 */
internal object CharacterSettingsNullContentType : (Any?) -> Nothing? {
    /**
     * Every item returns the same null content type, so all rows share one reuse pool.
     */
    override fun invoke(item: Any?): Nothing? = null
}
