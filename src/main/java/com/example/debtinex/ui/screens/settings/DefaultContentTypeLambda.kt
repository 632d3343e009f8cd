package com.example.debtinex.ui.screens.settings

// Default lambda for items(): yields no value for any item.
class DefaultContentTypeLambda : Function1<Any?, Nothing?> {
    /**
     * Null gives every item the same content type, so any item's layout can be reused for another.
     */
    override fun invoke(item: Any?): Nothing? = null

    companion object {
        @JvmField
        val INSTANCE = DefaultContentTypeLambda()
    }
}
