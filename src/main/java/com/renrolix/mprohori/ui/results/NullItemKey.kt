/*
 * Returns null for any input and ignores the item it receives.
 */
package com.renrolix.mprohori.ui.results

object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
