/*
 * Maps a list index to a key by applying the per-item key function.
 */
package com.renrolix.mprohori.ui.threatanalyzer

internal class ItemKeyLambda(
    private val key: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key(items[index])
}
