package model

import app.fleet2.Machine
import app.fleet2.TodoType
import app.fleet2.WarningType
import java.util.Date
import parsing.Cleanable
import ww.c_2

class TodoItem : Cleanable {

    @c_2("Machine")
    var machine: Machine? = null
        private set

    @c_2("AuxiliaryId")
    var auxiliaryId: Int? = null
        private set

    /**
     * The raw type is private; read resolvedType, which clean() fills in.
     */
    @c_2("Type")
    private var type: WarningType? = null

    /**
     * Stays unspecified until clean() runs, even when type is set.
     */
    var resolvedType = WarningType.unspecified
        private set

    @c_2("Categories")
    var categories = listOf<TodoType>()
        private set

    @c_2("Date")
    var date: Date? = null
        private set

    @c_2("Title")
    var title: String? = null
        private set

    @c_2("Message")
    var message: String? = null
        private set

    /**
     * Unlike the fields above, warningMessage and the fields below are publicly writable.
     */
    @c_2("WarningMessage")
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

    /**
     * The private setter locks only the reference; the list itself stays mutable.
     */
    @c_2("SubTodos")
    var subTodos: MutableList<TodoItem> = mutableListOf()
        private set

    // Falls back to unspecified when no type was delivered
    override fun clean() {
        resolvedType = type ?: WarningType.unspecified
    }

}
