/*
 * Key function that ignores its item and always returns null.
 */
package com.renrolix.mprohori.ui.threatanalyzer

private object NullItemKey : Function1<Any?, Void?> {
    override fun invoke(item: Any?): Void? = null
}
