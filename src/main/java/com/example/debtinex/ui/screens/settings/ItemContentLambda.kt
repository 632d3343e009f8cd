/*
 * Draws one column mapping row for the debt field at the given index of items. It reads the
 * field's label, hint and required flag, and looks up the field's current column in state. It
 * remembers the selection callback in the composer, so the same instance is reused until
 * onDebtMapping or the field changes. All of this is passed to ColumnMappingRow, with trace events
 * around the work while tracing is on.
 */
package com.example.debtinex.ui.screens.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.example.debtinex.ui.viewmodel.ImportUiState
import com.example.debtinex.util.DebtField

// Renders one mapping row per debt field in the column mapping list.
class ItemContentLambda(
    private val items: Array<Any?>,
    private val columnOptions: List<String>,
    private val state: ImportUiState,
    private val onDebtMapping: (DebtField, Int) -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val composer = currentComposer
        val changed = 0
        sourceInformation(composer, "C224@10590L22:LazyDsl.kt#428nma")
        var dirty = changed
        // Since changed is always zero, both checks run, and composer.changed is asked about scope
        // and index each time.
        if ((changed and 6) == 0) {
            dirty = (if (composer.changed(scope)) 4 else 2) or changed
        }
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // If the flags show neither argument changed and the composer allows skipping, the row
        // keeps its earlier output.
        if ((dirty and 0x93) == 146 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                -1043393750, dirty, -1,
                "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:224)"
            )
        }
        // Every entry in items must be a DebtField, or this cast throws.
        val field = items[index] as DebtField
        composer.startReplaceGroup(-1299741012)
        val label = field.label
        val hint = field.hint
        val required = field.required
        // Stored mapping is zero-based with -1 for none; the row's selection is shifted by one.
        val selected = (state.debtMapping[field] ?: -1) + 1
        composer.startReplaceGroup(512272066)
        // The callback is rebuilt only on first composition or when onDebtMapping or field
        // changes.
        val invalid = composer.changed(onDebtMapping) or composer.changed(field)
        var onSelected = composer.rememberedValue()
        if (invalid || onSelected === Composer.Empty) {
            onSelected = DebtMappingChangeLambda(onDebtMapping, field)
            composer.updateRememberedValue(onSelected)
        }
        @Suppress("UNCHECKED_CAST")
        val onSelectedFunction = onSelected as (Int) -> Unit
        // Each endReplaceGroup closes the most recent startReplaceGroup, so the inner group must
        // end before the outer one.
        composer.endReplaceGroup()
        ColumnMappingRow(
            label = label,
            hint = hint,
            required = required,
            columns = columnOptions,
            selected = selected,
            onSelected = onSelectedFunction,
        )
        composer.endReplaceGroup()
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
