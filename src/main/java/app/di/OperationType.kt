/*
 * Gives each of two operation kinds an integer code, 1 or 2.
 */
package app.di

enum class OperationType(val value: Int) {
    operation(1),
    manageJournal(2)
}
