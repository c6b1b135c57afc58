/*
 * Declares four statuses, each carrying an integer type from 0 to 3.
 */
package partnerlogin

enum class ResultStatus(val type : Int) {
    success(0),
    preliminary(1),
    warning(2),
    error(3)
}
