package model

import app.fleet2.DecommissionStatus
import ww.c_2

class OperationalDetailsHolder {

    /**
     * Writable from outside and never null; starts as DecommissionStatus.unspecified.
     */
    @c_2("OperationalStatusDetails")
    var operationalStatusDetails: DecommissionStatus = DecommissionStatus.unspecified

}
