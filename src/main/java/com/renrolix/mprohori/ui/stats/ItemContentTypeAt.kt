/*
 * Adapts a per-item content-type function to a lookup by index.
 */
package com.renrolix.mprohori.ui.stats

import com.renrolix.mprohori.data.model.AppInfo

fun ItemContentTypeAt(contentType: Function1<Any, Any?>, items: List<AppInfo>): Function1<Int, Any?> = object  :
    Function1<Int, Any?> {
  // An index outside items throws IndexOutOfBoundsException.
  operator override fun invoke(index: Int): Any? { return contentType(items[index]) }

}
