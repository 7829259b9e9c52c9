/*
 * Renders the category at a lazy list index as a row, shown selected when its id matches the
 * shared selection, and makes it the selection on click.
 */
package com.cylabex.player.desktop

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class CategoryItemContent(
    private val items: List<IptvCategory>,
    private val selectedCategory: MutableState<String?>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the list lookup throws.
        val category = items[index]
        CategoryRow(category.name, selectedCategory.value == category.id) { selectedCategory.value = category.id }
    }
}
