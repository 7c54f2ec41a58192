/*
 * Labelled time ranges, each with a day count; Today counts zero days.
 */
package com.renrolix.mprohori.ui.stats

enum class DataTimeFilter(val title: String, val days: Int) {
    TODAY("Today", 0),
    WEEK("7 Days", 7),
    MONTH("30 Days", 30)
}
