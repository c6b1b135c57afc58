package model

import app.fleet2.Machine
import app.fleet2.TodoType
import app.fleet2.WarningType
import java.util.Date
import parsing.Cleanable
import com.google.gson.annotations.SerializedName

class TodoItem : Cleanable {

    @SerializedName("Machine")
    var machine: Machine? = null
        private set

    @SerializedName("AuxiliaryId")
    var auxiliaryId: Int? = null
        private set

    @SerializedName("Type")
    private var type: WarningType? = null

    /**
     * Stays unspecified until clean() runs, even when Type was delivered.
     */
    var resolvedType = WarningType.unspecified
        private set

    @SerializedName("Categories")
    var categories = listOf<TodoType>()
        private set

    @SerializedName("Date")
    var date: Date? = null
        private set

    @SerializedName("Title")
    var title: String? = null
        private set

    @SerializedName("Message")
    var message: String? = null
        private set

    @SerializedName("WarningMessage")
    var warningMessage: String? = null

    var acknowledged: Boolean = false

    var location: String? = null

    var pending: Boolean = false

    var resolved: Boolean = false

    var urgent: Boolean = false

    var expanded: Boolean = false

    var visible: Boolean = false

    var priority: Int = 0

    var subtitle: String? = null

    @SerializedName("SubTodos")
    var subTodos: MutableList<TodoItem> = mutableListOf()
        private set

    // Falls back to unspecified when no type was delivered
    override fun clean() {
        resolvedType = type ?: WarningType.unspecified
    }

}
