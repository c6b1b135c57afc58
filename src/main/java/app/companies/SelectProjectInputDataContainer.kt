package app.companies

import ww.c_2

/**
 * Serialized to JSON by SelectProjectNavigator and read back there; description is the only
 * nullable field.
 */
data class SelectProjectInputDataContainer(
    @c_2("Title")
    val title: String,
    @c_2("Description")
    val description: String?,
    @c_2("ShouldDisplayTotalNumbers")
    val shouldDisplayTotalNumbers: Boolean,
    @c_2("ShouldDisplayAllProjects")
    val shouldDisplayAllProjects: Boolean,
    @c_2("ShouldDisplayTreeNavigation")
    val shouldDisplayTreeNavigation: Boolean
                                          )
