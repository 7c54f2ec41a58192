/*
 * Turns a list index into a row key by applying the key function to the item at that index; an
 * out-of-range index makes the lookup throw.
 */
package com.renrolix.mprohori.ui.stats;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class AdwareScanItemKey implements Function1 {
    final Function1 key;
    final List items;

    public AdwareScanItemKey(Function1 key, List items) {
        this.key = key;
        this.items = items;
    }

    @Override
    public Object invoke(Object index) {
        return invoke(((Number) index).intValue());
    }

    public final Object invoke(int index) {
        return this.key.invoke(this.items.get(index));
    }
}
