/*
 * Click handler object that resets the sub-folder choice to its all-subfolders label and makes the
 * whole folder the selected channel category.
 */
package com.example.ui

import androidx.compose.runtime.MutableState
import com.example.viewmodel.MainViewModel

class SelectAllSubFoldersAction(
    private val viewModel: MainViewModel,
    private val folder: String,
    private val selectedSubFolder: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        selectedSubFolder.value = "Todas as Subpastas"
        viewModel.selectChannelCategory(folder)
    }
}
