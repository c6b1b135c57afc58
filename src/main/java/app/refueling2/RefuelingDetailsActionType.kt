/*
 * Refueling details modes; Gson stores the constant name, not its value.
 */
package app.refueling2

enum class RefuelingDetailsActionType(val value: Int) {

    view(0),
    add(1),
    edit(2);
}
