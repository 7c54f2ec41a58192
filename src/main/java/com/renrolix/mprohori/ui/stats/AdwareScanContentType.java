package com.renrolix.mprohori.ui.stats;

import java.util.List;

import kotlin.jvm.functions.Function1;

// Maps a list index to the content type of the item at that index.
public final class AdwareScanContentType implements Function1 {
    final Function1 contentType;
    final List items;

    public AdwareScanContentType(Function1 contentType, List items) {
        this.contentType = contentType;
        this.items = items;
    }

    @Override
    public Object invoke(Object index) {
        // The boxed index is unboxed first, so a non-Number argument fails with a cast error.
        return invoke(((Number) index).intValue());
    }

    public final Object invoke(int index) {
        // Looks up the item at this index and passes it to the content-type function.
        return this.contentType.invoke(this.items.get(index));
    }
}
