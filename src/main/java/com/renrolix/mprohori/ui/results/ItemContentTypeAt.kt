/*
 * Maps a list index to its item's content type through the given function.
 */
package com.renrolix.mprohori.ui.results

class ItemContentTypeAt<T : Any>(
    private val contentType: (T) -> Any?,
    private val items: List<T>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
