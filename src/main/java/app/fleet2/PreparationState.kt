package app.fleet2

import ww.c_2

/**
 * There is no -1 entry here, so 0 (unknown) is the lowest value.
 */
enum class PreparationState(val value: Int) {
    @c_2("0")
    unknown(0),

    @c_2("1")
    underpreparation(1),

    @c_2("2")
    prepared(2),

    @c_2("3")
    released(3),

    @c_2("4")
    started(4),

    @c_2("5")
    completed(5),

    @c_2("6")
    reported(6)
}
