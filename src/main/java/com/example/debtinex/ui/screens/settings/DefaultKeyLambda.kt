package com.example.debtinex.ui.screens.settings

// Default lambda for items(): yields no value for any item.
class DefaultKeyLambda : Function1<Any?, Nothing?> {
    /**
     * Null means no custom key, so the list falls back to keys by position.
     */
    override fun invoke(item: Any?): Nothing? = null

    companion object {
        @JvmField
        val INSTANCE = DefaultKeyLambda()
    }
}
