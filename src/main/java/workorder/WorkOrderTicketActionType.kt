package workorder

import ww.c_2

/**
 * Codes run from -1 for unspecified up to 4. Each value matches its annotation argument.
 */
enum class WorkOrderTicketActionType(val value: Int) {
    @c_2("-1") unspecified(-1),
    @c_2("0") delete(0),
    @c_2("1") accept(1),
    @c_2("2") complete(2),
    @c_2("3") attest(3),
    @c_2("4") reopen(4);

    companion object
}
