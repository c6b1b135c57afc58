/*
 * Loads tool categories from ToolApi off the main thread, sorts them by name, and shows them as
 * selectable items filtered by the search keyword. The current selection is marked among them.
 * initialize sets the texts and starts the load, and onSearchChanged stores the keyword in
 * selectedId and rebuilds the list. loadData works in two calls: the first sets loading, and a
 * later one publishes the matching category, or a new one built from the keyword, through
 * selectedCategory.
 */
package categories

import androidx.lifecycle.MutableLiveData
import app.api.tool.ToolApi
import app.i18n.normalize
import app.machines3.SelectableItem
import app.mapping.listItemPosition
import app.mapping.toListItem
import app.selectoption.SelectOptionViewModel
import app.tool.Category
import app.toolfilter.ToolCategoryFilter
import app.toolfilter.ToolCategorySorter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.koin.core.component.inject

class CategorySearchViewModel : SelectOptionViewModel() {
    val tools: ToolApi by inject()
    val categoryUseCase: ToolCategoryFilter by inject()
    val categoryFilter: ToolCategorySorter by inject()
    val selectedCategory = MutableLiveData<Category>()

    private val categories = mutableListOf<Category>()
    private var disposable: Disposable? = null
    /**
     * Defaults to an empty Category so buildOptionItems can always compare positions without a
     * null check.
     */
    private var selected: Category = Category()


    fun initialize() {
        emptyVisible.value = true
        footerVisible.value = true
        toastMessage.value = normalize("tool_category")
        heading.value = normalize("tool_category_search_placeholder")
        messageText.value = normalize("tool_create_category")
        updateSearchState()
        loadCategories()
    }


    fun setSelected(category: Category?) {
        // A null argument becomes an empty Category, so no option matches it.
        selected = category ?: Category()
    }


    private fun selectOrCreateCategory(category: String) {
        // navigateBack is set true before the selection is published and false after it.
        navigateBack.value = true
        // An existing name is matched ignoring case, so the keyword "tools" reuses a stored
        // "Tools" instead of creating a duplicate.
        val existingCategory = categories.find { it.name.equals(category, ignoreCase = true) }
        if (existingCategory != null) {
            selectedCategory.value = existingCategory
        } else {
            // If no name matches, the new category uses the keyword as both key and name.
            selectedCategory.value = Category().apply {
                key = category
                name = category
            }
        }
        navigateBack.value = false
    }


    private fun buildOptionItems(): List<SelectableItem> {
        // selectedId holds the search keyword, so the filter input is the typed text; an item is
        // marked selected when its listItemPosition equals that of selected.
        return categoryUseCase.filterByKeyword(categories, selectedId).map { category ->
            category.toListItem(isSelected = selected.listItemPosition() == category.listItemPosition())
        }
    }


    private fun loadCategories() {
        // Any earlier request is disposed first, so only the latest response updates the list.
        disposable?.dispose()
        disposable = tools.listCategories()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                dialogVisible.value = true
            }
            .doFinally {
                // doFinally hides the dialog after success, error or disposal alike.
                dialogVisible.value = false
            }
            .subscribe(::applyCategories, ::postError)
    }

    private fun applyCategories(list: List<Category>) {
        val sorted = categoryFilter.sortByName(list)
        // The list is replaced rather than appended, so a repeated load leaves no duplicates.
        categories.clear()
        categories.addAll(sorted)
        optionItems.value = buildOptionItems()
    }

    private fun updateSearchState() {
        // While loading, optionChecked follows whether a keyword is typed; otherwise it is always
        // true.
        if (loading.value == true) {
            optionChecked.value = selectedId.isNotEmpty()
        } else {
            optionChecked.value = true
        }
    }


    override fun loadData() {
        // The first call only sets loading; a call made while loading is true selects or creates
        // the category.
        if (loading.value != true) {
            loading.value = true
        } else {
            if (selectedId.isNotEmpty()) {
                selectOrCreateCategory(selectedId)
            }
        }
    }

    override fun onSearchChanged(searchKeyword: String) {
        selectedId = searchKeyword
        optionItems.value = buildOptionItems()
        updateSearchState()
    }

    override fun onOptionClick(optionItem: SelectableItem) {
        // Publishes null when no stored category has the clicked item's position.
        selectedCategory.value = categories.find { it.listItemPosition() == optionItem.position }
    }

    override fun onRefresh() {
        updateSearchState()
    }

    override fun onConfirm() {
        updateSearchState()
    }


    private fun postError(error: Throwable) {
        errorEvents.value = error
    }

    override fun onCleared() {
        super.onCleared()
        // Ends any request still running when the view model is cleared.
        disposable?.dispose()
    }
}
