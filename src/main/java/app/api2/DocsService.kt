package app.api2

import b30.a_2
import b30.o
import app.file.FileInfo
import io.reactivex.Single
import com.google.gson.annotations.SerializedName

interface DocsService {

    @o("/ExternalServices/Docs.asmx/GetDocItemsForSpecific")
    fun getDocItemsForSpecific(@a_2 body: GetDocItemsForSpecificBody): Single<List<FileInfo>>

    /**
     * Documents are requested by machineId alone.
     */
    data class GetDocItemsForSpecificBody(
        @SerializedName("machineId")
        val machineId: Int,
    )

}
