/*
 * Row kinds with fixed integer codes. fromValue returns null for an unknown code.
 */
package app.companies

enum class SelectProjectType(val value: Int) {
    company(0),
    project(1),
    projectWithoutCompany(2),
    separator(3);

    companion object {
        fun fromValue(value: Int): SelectProjectType? = values().firstOrNull { it.value == value }
    }
}
