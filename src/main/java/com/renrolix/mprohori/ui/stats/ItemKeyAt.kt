/*
 * Turns a per-item key function into a lookup by list index.
 */
package com.renrolix.mprohori.ui.stats

import com.renrolix.mprohori.data.model.AppInfo

fun ItemKeyAt(key: Function1<Any, Any?>, items: List<AppInfo>): Function1<Int, Any?> = object  : Function1<Int, Any?> {
  // An index outside items throws IndexOutOfBoundsException.
  operator override fun invoke(index: Int): Any? { return key(items[index]) }

}
