package com.renrolix.mprohori.ui.stats

// Default content type for every list item: none.
object AdwareScanNoKey : (Any?) -> Nothing? {
    /**
     * Returns null for every item, so all items share one content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
