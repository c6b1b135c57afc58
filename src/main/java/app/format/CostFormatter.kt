/*
 * Turns nullable costs into display text through the shared NumberFormats formatters, either with
 * one decimal or as grouped whole numbers, and joins Measurement rows into one comma-separated
 * line; a null cost always yields an empty string.
 */
package app.format

import app.machines3.Measurement

class CostFormatter {
    companion object {
        fun formatCostWithUnit(cost: Double?, unit: String?, wholeNumbers: Boolean): String {
            if (cost == null) return ""
            return formatCost(cost, wholeNumbers) + (if (unit != null && unit.isNotEmpty()) " $unit" else "")
        }

        fun formatCost(cost: Double?, wholeNumbers: Boolean): String {
            if (cost == null) return ""
            val formatter = if (wholeNumbers) NumberFormats.integerFormat else NumberFormats.decimalFormat
            return formatter.format(cost)
        }

        fun formatCostsList(costsList: List<Measurement>): String {
            return costsList.mapIndexed { index, costRow ->
                val separator = if (index == 0) "" else ", "
                // Rows always get one decimal; a null unit leaves the amount bare.
                separator + formatCost(costRow.amount, false) + (	if (costRow.unit != null) " ${costRow.unit}" else "")
            }.joinToString("")
        }
    }
}
