package me.telranex.rpclient.feature.storyeditor.ui

/**
 * 人物设定 LazyColumn 的 contentType key 组件类。
 */
internal class CharacterSettingsItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Maps the item at index; an index outside items throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
