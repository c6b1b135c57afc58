package expenses

import ww.c_2

enum class ExpenseApprovalStatus(val value: Int) {
    @c_2("-1") unspecified(-1),
    @c_2("0") delete(0),
    @c_2("1") approve(1),
    @c_2("2") undoApprove(2),
    @c_2("3") attest(3);

    companion object {
        /**
         * Returns null when no status carries the given value.
         */
        fun fromValue(value: Int) = ExpenseApprovalStatus.values().firstOrNull { it.value == value }
    }
}
