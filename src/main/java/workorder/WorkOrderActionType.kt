package workorder

import ww.c_2

/**
 * Uses the same codes, 0 to 2, in the same order as WorkOrderPageMode.
 */
enum class WorkOrderActionType(val value: Int) {
    @c_2("0") view(0),
    @c_2("1") add(1),
    @c_2("2") edit(2)
}
