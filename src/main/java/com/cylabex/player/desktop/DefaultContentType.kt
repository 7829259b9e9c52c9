/*
 * A content type function that returns null for any argument.
 */
package com.cylabex.player.desktop

internal object DefaultContentType : (Any?) -> Any? { override fun invoke(it: Any?): Any? = null }
