package ui.talrelor

/**
 * value is an explicit int code, kept apart from ordinal so reordering entries cannot change it.
 */
enum class TalreLorType(val value:Int) {
    day(0), week(1), month(2)
}
