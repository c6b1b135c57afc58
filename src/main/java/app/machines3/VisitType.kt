/*
 * Visit kinds with integer values, where unspecified uses -1 and the others run from 0 to 2.
 */
package app.machines3

enum class VisitType(val value: Int) {
    unspecified(-1),
    service(0),
    inspection(1),
    booking(2)
}
