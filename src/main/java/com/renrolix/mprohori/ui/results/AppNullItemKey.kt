/*
 * A function object that ignores its argument and always yields null.
 */
package com.renrolix.mprohori.ui.results

object AppNullItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
