/*
 * Holds the select-project screen's options as one value that Gson writes to JSON under the
 * capitalised SerializedName keys, not the property names.
 */
package app.companies

import com.google.gson.annotations.SerializedName

data class SelectProjectInputDataContainer(
    @SerializedName("Title")
    val title: String,
    @SerializedName("Description")
    val description: String?,
    @SerializedName("ShouldDisplayTotalNumbers")
    val shouldDisplayTotalNumbers: Boolean,
    @SerializedName("ShouldDisplayAllProjects")
    val shouldDisplayAllProjects: Boolean,
    @SerializedName("ShouldDisplayTreeNavigation")
    val shouldDisplayTreeNavigation: Boolean
                                          )
