package app.machines3

import app.jaldalor.JaldaLorType

/**
 * Defaults to the all filter type until another one is selected.
 */
class SelectedFilter {
    var filter: JaldaLorType = JaldaLorType.all
}
