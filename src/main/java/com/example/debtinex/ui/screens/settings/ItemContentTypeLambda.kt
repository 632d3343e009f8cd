package com.example.debtinex.ui.screens.settings

// Maps an item index to the content type of the item at that position.
class ItemContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: Array<Any?>
) : Function1<Int, Any?> {
    /**
     * Null is allowed here; items reporting equal content types can share reused layouts.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
