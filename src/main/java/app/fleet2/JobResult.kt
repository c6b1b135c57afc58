package app.fleet2

import com.google.gson.annotations.SerializedName

 /**
  * Each SerializedName string matches its numeric value, and -1 means unspecified.
  */
 enum class JobResult(val value: Int) {
    @SerializedName("-1")
    unspecified(-1),

    @SerializedName("0")
    done(0),

    @SerializedName("1")
    failed(1)
}
