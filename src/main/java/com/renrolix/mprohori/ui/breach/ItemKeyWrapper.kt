/*
 * The same index-to-item adapter, applied to a key function instead.
 */
package com.renrolix.mprohori.ui.breach

internal class ItemKeyWrapper(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override
    fun invoke(index: Int): Any? = key(items[index])
}
