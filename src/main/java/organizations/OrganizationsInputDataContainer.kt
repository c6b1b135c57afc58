/*
 * Screen options that Gson reads from JSON under the PascalCase keys in SerializedName. Only the
 * initial company id and the action button title are nullable, and
 * OrganizationsViewModel.applyInputData turns these options into LiveData values and private
 * flags.
 */
package organizations

import com.google.gson.annotations.SerializedName

data class OrganizationsInputDataContainer(
    @SerializedName("InitialCompanyId") val initialCompanyId: Int?,
    @SerializedName("ShouldDisplayBackButton") val shouldDisplayBackButton: Boolean,
    @SerializedName("ShouldDisplayCancelButton") val shouldDisplayCancelButton: Boolean,
    @SerializedName("ShouldAllowRootCompanySelection") val shouldAllowRootCompanySelection: Boolean,
    @SerializedName("ShouldAddBottomOffset") val shouldAddBottomOffset: Boolean,
    @SerializedName("ActionButtonTitle") val actionButtonTitle: String?
)
