/*
 * Gson maps the capitalized JSON keys onto the private fields; a record without FileId reports -1
 * from getFileId, and missing text fields read as null.
 */
package app.file

import com.google.gson.annotations.SerializedName

class FileInfo {

    @SerializedName("MachineName")
    private var machineName: String? = null

    @SerializedName("FileName")
    private var fileName: String? = null

    @SerializedName("FileDescription")
    private var fileDescription: String? = null

    @SerializedName("FileId")
    private var fileId = -1

    @SerializedName("MachineId")
    private var machineId = -1

    fun getFileDescription(): String? = fileDescription
    fun getFileId(): Int = fileId
    fun getFileName(): String? = fileName
}
