package com.example.debtinex.ui.screens.settings

// Maps an item index to the key of the item at that position.
class ItemKeyLambda(
    private val key: (Any?) -> Any,
    private val items: Array<Any?>
) : Function1<Int, Any> {
    /**
     * Throws if index is outside items; the key must never be null.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
