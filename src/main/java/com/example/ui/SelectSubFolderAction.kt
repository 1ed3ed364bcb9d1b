/*
 * Click handler that records one sub-folder as selected without calling the view model.
 */
package com.example.ui

import androidx.compose.runtime.MutableState

class SelectSubFolderAction(
    private val sub: String,
    private val selectedSubFolder: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        selectedSubFolder.value = sub
    }
}
