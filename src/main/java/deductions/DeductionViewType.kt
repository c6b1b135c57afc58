/*
 * Maps each row kind of the deductions list to an integer view type and back, and fromValue
 * returns null for any number without a match.
 */
package deductions

enum class DeductionViewType(val value:Int) {
    unspecified(-1),
    deductionHeader(0),
    deductBreakfastCell(1),
    deductLunchCell(2),
    deductDinnerCell(3);

    companion object {
        fun fromValue(value:Int):DeductionViewType? {
            for(v in values()) {
                if (v.value == value) {
                    return v;
                }
            }
            return null;
        }
    }
}
