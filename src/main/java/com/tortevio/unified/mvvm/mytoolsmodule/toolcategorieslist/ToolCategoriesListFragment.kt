/*
 * Lists categories for selection and forwards each non-null selected category to a
 * ToolLinkViewModel shared with the host activity. On view creation it observes selectedCategory,
 * then seeds the selection from the fragment arguments and initializes the list view model.
 */
package com.tortevio.unified.mvvm.mytoolsmodule.toolcategorieslist

import android.os.Bundle
import android.view.View
import app.tool.Category
import app.toollink.ToolLinkViewModel
import categories.CategorySearchViewModel
import com.tortevio.unified.mvvm.common.selectoption.SelectOptionsListFragment
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import tools.ToolNavigator

class ToolCategoriesListFragment :
    SelectOptionsListFragment<CategorySearchViewModel>(CategorySearchViewModel::class) {

    // Scoped to the host activity
    val drameVoViewModel: ToolLinkViewModel by activityViewModel()

    private fun dispatchSelection(category: Category?) {
        category?.let {
            drameVoViewModel.postCategory(it)
        }
    }

    private fun observeLiveData() {
        // Bound to viewLifecycleOwner, so updates stop when the view is destroyed; if
        // selectedCategory is null, nothing is observed.
        viewModel.selectedCategory?.observe(viewLifecycleOwner) { category ->
            dispatchSelection(category)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        enableHomeButton()

        observeLiveData()

        val category = ToolNavigator.getCategoriesListCategory(arguments)

        val vm = viewModel

        vm?.setSelected(category)
        vm?.initialize()

    }

}
