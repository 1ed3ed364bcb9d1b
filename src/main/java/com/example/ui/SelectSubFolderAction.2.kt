package com.example.ui

import androidx.compose.runtime.MutableState

private class SelectSubFolderAction(
    private val sub: String,
    private val selectedSubFolder: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // Writing the shared state updates every reader of the selected sub-folder.
        selectedSubFolder.value = sub
    }
}
