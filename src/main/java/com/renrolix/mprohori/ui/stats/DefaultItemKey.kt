/*
 * Supplies an item key function that maps every item to null.
 */
package com.renrolix.mprohori.ui.stats

data object DefaultItemKey: Function1<Any, Any?> {
    operator override fun invoke(it: Any): Any? = null
}
