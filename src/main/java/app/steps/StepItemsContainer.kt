/*
 * Holds the ordered step items together with the one currently marked active.
 */
package app.steps

import app.machines3.TitleHolder

data class StepItemsContainer(
    val stepItemsList: List<TitleHolder>,
    var currentStepItem: TitleHolder?
)
