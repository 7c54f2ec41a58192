package com.renrolix.mprohori.ui.stats
