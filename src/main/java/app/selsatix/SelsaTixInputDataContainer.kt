package app.selsatix

import app.machines3.ControlMode
import java.util.Date
import ww.c_2

/**
 * Sent between screens as JSON in an Intent extra by Navigator.
 */
data class SelsaTixInputDataContainer(
    @c_2("SelsaTixMode")
    val selsaTixMode: ControlMode,
    @c_2("Date")
    val monthDate: Date?,
)
