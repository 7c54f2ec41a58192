/*
 * Renders one row of a lazy list of apps by index. A click first records the app in the scanner
 * view model and then opens the app detail route.
 */
package com.renrolix.mprohori.ui.results

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import com.renrolix.mprohori.core.navigation.Screen
import com.renrolix.mprohori.data.model.AppInfo
import com.renrolix.mprohori.ui.scanner.ScannerViewModel

class AppItem(
    private val items: List<AppInfo>,
    private val viewModel: ScannerViewModel,
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the list lookup throws.
        val app = items[index]

        // Remembered click handler, rebuilt when the view model, the app or the controller changes
        val onClick = remember(viewModel, app, navController) {
            {
                viewModel.selectApp(app)
                navController.navigate(Screen.AppDetail.route)
            }
        }

        // Drawing the row is handed off, and this class only supplies the app and its remembered
        // handler.
        SensitivityAppItem(
            app = app,
            onClick = onClick
        )
    }
}
