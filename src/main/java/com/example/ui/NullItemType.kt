package com.example.ui

/** Default content type: none. */
object NullItemType : (Any?) -> Any? {
    /**
     * Returning null gives every item the same content type.
     */
    override fun invoke(it: Any?): Any? = null
}
