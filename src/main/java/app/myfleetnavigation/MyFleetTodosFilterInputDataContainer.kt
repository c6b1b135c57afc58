package app.myfleetnavigation

import com.google.gson.annotations.SerializedName
import model.CategoryCount

/**
 * Input data for ValraLioTodosFilterActivity.
 * */
data class MyFleetTodosFilterInputDataContainer(

    @SerializedName("FilterCategoriesList")
    var filterCategoriesList: List<CategoryCount> = listOf(),

    @SerializedName("SelectedFilterCategoriesList")
    var selectedFilterCategoriesList: List<CategoryCount> = listOf()
)
