package com.cylabex.player.desktop

/**
 * Returns null for every item, so all items share one content type.
 */
private object DefaultContentType : (Any?) -> Any? { override fun invoke(it: Any?): Any? = null }
