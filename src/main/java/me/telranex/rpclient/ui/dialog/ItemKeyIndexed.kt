package me.telranex.rpclient.ui.dialog

/** Key of the item at a position, computed from its index and the item itself. */
internal class ItemKeyIndexed<T>(
    private val key: (index: Int, item: T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    /**
     * The key can depend on the index, so it may change when items move.
     */
    override fun invoke(index: Int): Any = key.invoke(index, items[index])
}
