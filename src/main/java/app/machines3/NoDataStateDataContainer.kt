/*
 * Gson-mapped flags for an empty-data state, with filtering false unless given.
 */
package app.machines3

import com.google.gson.annotations.SerializedName

data class NoDataStateDataContainer(
    @SerializedName("IsNoData")
    val isNoData: Boolean,

    @SerializedName("IsFilterEnabled")
    val isFilterEnabled: Boolean = false,
)
