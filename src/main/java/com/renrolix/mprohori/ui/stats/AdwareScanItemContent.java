/*
 * Supplies the body of each row in a lazy list. The list calls it with the row's scope, index,
 * composer and change mask. It then takes the Pair at that index and passes its AppInfo and match
 * list to AdwareThreatCard. The Object overload unboxes its arguments and forwards them to the
 * typed overload.
 */
package com.renrolix.mprohori.ui.stats;

import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import com.renrolix.mprohori.data.model.AppInfo;

import java.util.List;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function4;

// Renders one (app, matches) pair of the list as a threat card.
public final class AdwareScanItemContent implements Function4 {
    final List items;

    public AdwareScanItemContent(List items) {
        this.items = items;
    }

    @Override
    public Object invoke(Object scope, Object index, Object composer, Object changed) {
        invoke((LazyItemScope) scope, ((Number) index).intValue(), (Composer) composer, ((Number) changed).intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(LazyItemScope scope, int index, Composer composer, int changed) {
        ComposerKt.sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma");
        int dirty;
        // Each parameter the caller has not already marked is compared with its last value, giving
        // bit 4 or 2 for the scope and bit 32 or 16 for the index.
        if ((changed & 6) == 0) {
            dirty = changed | (composer.changed(scope) ? 4 : 2);
        } else {
            dirty = changed;
        }
        if ((changed & 48) == 0) {
            dirty |= composer.changed(index) ? 32 : 16;
        }
        // The card is redrawn unless the mask reports both parameters unchanged and the composer
        // allows skipping; in that case the previous output is kept.
        if ((dirty & 147) != 146 || !composer.getSkipping()) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-632812321, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)");
            }
            Pair item = (Pair) this.items.get(index);
            composer.startReplaceGroup(-1452420652);
            AdwareScanScreenKt.AdwareThreatCard((AppInfo) item.component1(), (List) item.component2(), composer, 0);
            composer.endReplaceGroup();
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
                return;
            }
            return;
        }
        composer.skipToGroupEnd();
    }
}
