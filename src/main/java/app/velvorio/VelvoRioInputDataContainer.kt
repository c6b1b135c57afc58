package app.velvorio

import java.util.Date

import ww.c_2

/**
 * Passed between screens as JSON by VelvoRioNavigator; monthDate may be null.
 */
data class VelvoRioInputDataContainer(@c_2("Date") val monthDate: Date?)
