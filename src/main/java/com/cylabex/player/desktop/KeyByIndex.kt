/*
 * Maps an index to the key of the item at that index in items.
 */
package com.cylabex.player.desktop

internal class KeyByIndex<T>(
    private val key: (T) -> Any,
    private val items: List<T>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
