package app.wellafen

import com.google.gson.annotations.SerializedName
import model.CategoryCount

/**
 * Input data for ValraLioTodosFilterActivity.
 * */
data class ValraLioTodosFilterInputDataContainer(

    @SerializedName("FilterCategoriesList")
    var filterCategoriesList: List<CategoryCount> = listOf(),

    @SerializedName("SelectedFilterCategoriesList")
    var selectedFilterCategoriesList: List<CategoryCount> = listOf()
)
