/*
 * Holds a file's JSON metadata and turns files into FileBody request objects, deciding for each
 * file whether it is referred to by id or by key.
 */
package app.fleet2

import app.api2.FileBody
import com.google.gson.annotations.SerializedName

class FileInfo {
    companion object FileMapper  {
        fun toDtoList(filesList: List<FileInfo>) : List<FileBody> {
            val result = ArrayList<FileBody>()
            filesList.forEach { result.add(this.toDto(it)) }
            return result;
        }

        /**
         * Only one reference is set: an id above 0 wins and the key is dropped, otherwise only the
         * key is sent, so the default id -1 gives FileBody(id = null, key = file.key).
         */
        fun toDto(file: FileInfo) : FileBody {
            var key : String? = null;
            var id : Int? = null

            if( file.id > 0L )
               id = file.id
            else
               key = file.key

            return FileBody(id=id, key=key)
        }
    }

    @SerializedName("Key")
    var key: String? = null

    @SerializedName("Name")
    val name: String? = null

    @SerializedName("MimeType")
    val mimeType: String? = null

    @SerializedName("ThumbnailData")
    var thumbnailData: String? = null

    @SerializedName("Id")
    var id: Int = -1
}
