/*
 * A function that returns null for every item, whatever is passed.
 */
package com.renrolix.mprohori.ui.breach

internal object NullItemFunction : (Any?) -> Any? {
    override
    fun invoke(item: Any?): Any? = null
}
