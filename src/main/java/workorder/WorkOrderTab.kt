/*
 * Work order tabs, each with a fixed number from 0 to 2 in value.
 */
package workorder

enum class WorkOrderTab(val value: Int) {
    inbox(value = 0),
    mywork(value = 1),
    completed(value = 2);
}
