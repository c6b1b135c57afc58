/*
 * Page modes with integer values; Gson writes their names, such as "view".
 */
package workorder

enum class WorkOrderPageMode(val value: Int) {
    view(0),
    add(1),
    edit(2),
}
