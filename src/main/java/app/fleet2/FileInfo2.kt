/*
 * Holds a file key read from the JSON key FileKey; it stays null when that key is absent.
 */
package app.fleet2

import com.google.gson.annotations.SerializedName

class FileInfo2 {

  @SerializedName("FileKey")
  var fileKey: String? = null
    private set
}
