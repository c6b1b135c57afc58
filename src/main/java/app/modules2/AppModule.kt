/*
 * Gives each app module its string identifier in module.
 */
package app.modules2

enum class AppModule(val module: String) {
    operation("Operation"),
    manageJournal("ManageJournal"),
    myCar("MyCar")
}
