package app.machines3

/**
 * Each value matches the string in its annotation, so keep the two in step.
 */
enum class NameType(val value: Int) {
    @ww.c_2("1")
    driverName(1),
    @ww.c_2("2")
    machineName(2)
}
