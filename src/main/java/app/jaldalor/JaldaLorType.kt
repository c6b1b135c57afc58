package app.jaldalor

import ww.c_2

/**
 * Which tools a list or map shows; value is the filter's option position and its wire value.
 */
enum class JaldaLorType(val value: Int) {
    @c_2("0") all(0),
    @c_2("1") operational(1),
    @c_2("2") outOfOrder(2),
    @c_2("3") assignedToMe(3),
    @c_2("4") notAssignedToMe(4),
    @c_2("5") coordinateAvailable(5)
}
