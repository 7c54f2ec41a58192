package com.renrolix.mprohori.ui.results

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.navigation.NavHostController
import com.renrolix.mprohori.data.model.AppInfo
import com.renrolix.mprohori.ui.scanner.ScannerViewModel

class AppItem(
    private val items: List<AppInfo>,
    private val viewModel: ScannerViewModel,
    private val navController: NavHostController
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        val app = items[index]
        composer.startReplaceGroup(-2115387525)

        // Remembered click handler, rebuilt when the view model, the app or the controller changes
        composer.startReplaceGroup(-760974038)
        // Uses "or", not "||", so all three instance checks run every time and their slots stay in
        // step.
        val invalid = composer.changedInstance(viewModel) or
            composer.changedInstance(app) or
            composer.changedInstance(navController)
        var remembered = composer.rememberedValue()
        if (invalid || remembered === Composer.Empty) {
            // Selects the app before navigating, so the detail screen reads the app just chosen.
            remembered = {
                viewModel.selectApp(app)
                navController.navigate("app_detail")
            }
            composer.updateRememberedValue(remembered)
        }
        @Suppress("UNCHECKED_CAST")
        val onClick = remembered as () -> Unit
        composer.endReplaceGroup()

        SensitivityAppItem(
            app = app,
            onClick = onClick,
            composer = composer,
            changed1 = 0
        )
        composer.endReplaceGroup()
    }
}
