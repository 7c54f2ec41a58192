/*
 * Three selectable time ranges, each with its display label.
 */
package com.renrolix.mprohori.ui.stats

enum class ActiveAuditFilter(val label: String) {
    TODAY("Today"),
    LAST_7_DAYS("7 Days"),
    LAST_30_DAYS("30 Days")
}
