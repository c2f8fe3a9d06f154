package me.telranex.rpclient.feature.storyeditor.ui

/**
 * 人物设定 LazyColumn 的稳定 item key 组件类。
 */
internal class CharacterSettingsItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * An index outside items throws; keys must stay unique across the list.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
