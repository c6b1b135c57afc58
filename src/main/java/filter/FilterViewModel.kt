/*
 * Turns a list of filter categories into one selectable group for the multiple-options screen, and
 * turns the user's choice back into categories. setFilterData stores all categories and the
 * preselected ones, and it must run before loadFilterState. loadFilterState marks each category as
 * checked when its value is preselected and publishes the group. updateGroups maps the selected
 * items back to categories by value and emits them once through selectedOptions. refresh,
 * onGroupClicked and onButtonClicked do nothing here.
 */
package filter

import adapters.toTodoItem
import app.i18n.normalize
import app.machines3.EmptyGroup
import app.machines3.ExpandableGroup
import app.myfleetnavigation.MyFleetTodosFilterInputDataContainer
import app.util.SingleLiveEvent
import model.CategoryCount
import multipleoptions.ButtonMode
import multipleoptions.MultipleOptionsViewModel

class FilterViewModel : MultipleOptionsViewModel() {


    val selectedOptions = SingleLiveEvent<List<CategoryCount>>()

    private var filterOptions: List<CategoryCount> = listOf()

    private var checkedOptions: List<CategoryCount> = listOf()


    override fun refresh() {

    }

    override fun onGroupClicked(optionItemsGroup: ExpandableGroup) {

    }


    override fun onButtonClicked() {

    }


    override fun updateGroups(optionItemsGroupsList: List<ExpandableGroup>) {
        // Map every selected option back to its filter category by the category value
        val optionIds = ArrayList<CategoryCount>()
        optionItemsGroupsList.forEach { group ->
            val options = group.items ?: listOf()
            options.forEach {
                if (it.isSelected) {
                    // The item's position is compared with the category values, and a selected
                    // item whose position matches no category is skipped.
                    val id = it.position
                    val option = filterOptions.firstOrNull {
                        it.category.value == id
                    }
                    option?.let {
                        optionIds.add(it)
                    }
                }
            }
        }
        selectedOptions.value = optionIds
    }

    fun loadFilterState() {


        messageLiveData.value = "filters".normalize()
        descriptionLiveData.value = "apply".normalize()
        buttonModeLiveData.value = ButtonMode.clearButton
        loadingLiveData.value = true
        selectAllLiveData.value = true

        val grp = EmptyGroup()

        val items = filterOptions.map {
            val categoryId = it.category.value
            val selected = checkedOptions.any {
                it.category.value == categoryId
            }
            it.toTodoItem(selected)
        }
        grp.items = items
        groupsLiveData.value = listOf(grp)
    }

    fun setFilterData(filterData: MyFleetTodosFilterInputDataContainer?) {
        // A null container leaves both lists empty, so loadFilterState then publishes a group with
        // no items.
        this.filterOptions = filterData?.filterCategoriesList ?: listOf()
        this.checkedOptions = filterData?.selectedFilterCategoriesList ?: listOf()
    }
}
