/*
 * Wraps a decommission status, unspecified by default. Unlike most models here, it is publicly
 * settable.
 */
package model

import app.fleet2.DecommissionStatus
import com.google.gson.annotations.SerializedName

class OperationalDetailsHolder {

    @SerializedName("OperationalStatusDetails")
    var operationalStatusDetails: DecommissionStatus = DecommissionStatus.unspecified

}
