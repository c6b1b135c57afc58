package app.tool

import app.cleanup.Cleanable
import app.json.TextUtils
import ww.c_2

class Beacon : Cleanable {
    @c_2("Uuid")
    var uuid: String? = null
        /**
         * Outside this class, uuid changes only through clean.
         */
        private set

    @c_2("MajorId")
    val majorId: String? = null
    @c_2("MinorId")
    val minorId: String? = null

    /**
     * A null uuid stays null; otherwise it becomes TextUtils.formatUuid's result.
     */
    override fun clean() {
        uuid = uuid?.run {
            TextUtils.formatUuid(this)
        }
    }
}
