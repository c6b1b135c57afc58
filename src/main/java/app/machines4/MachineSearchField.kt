/*
 * Selects which Machine text fields filterByQuery matches a query against.
 */
package app.machines4

enum class MachineSearchField(val type: Int) {
    machineDescription(0),
    registrationNumber(1)
}
