/*
 * A grid content type function that returns null for any item.
 */
package com.cylabex.player.desktop

internal object DefaultGridContentType : (Any?) -> Any? { override fun invoke(it: Any?): Any? = null }
