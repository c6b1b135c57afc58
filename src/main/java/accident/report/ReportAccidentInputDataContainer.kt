package accident.report

import app.fleet2.Machine
import app.fleet2.MenuItem2
import ww.c_2

/**
 * Both fields may be null; setInputData substitutes defaults for missing ones.
 */
data class ReportAccidentInputDataContainer(
    @c_2("Machine") val machine: Machine?,
    @c_2("ModuleType") val moduleType: MenuItem2?
)
