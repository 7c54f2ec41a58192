package com.renrolix.mprohori.ui.breach

/** One breach source: where the address leaked, and when. */
data class BreachSource(val name: String, val date: String)

/** The lookup's answer: how many breaches hold the address, the fields leaked and their sources. */
data class BreachResult(val found: Int, val fields: List<String>, val sources: List<BreachSource>)
