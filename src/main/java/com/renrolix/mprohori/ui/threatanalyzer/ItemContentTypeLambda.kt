/*
 * Maps a list index to its item's content type through the per-item function.
 */
package com.renrolix.mprohori.ui.threatanalyzer

internal class ItemContentTypeLambda(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
