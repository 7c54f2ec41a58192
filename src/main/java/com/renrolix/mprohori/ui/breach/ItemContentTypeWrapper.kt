/*
 * Turns an item-based content-type function into an index-based one by way of items[index].
 */
package com.renrolix.mprohori.ui.breach

internal class ItemContentTypeWrapper(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override
    fun invoke(index: Int): Any? = contentType(items[index])
}
