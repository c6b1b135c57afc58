package app.mapping

import app.format.NumberRounding
import model.RefuelingRecord

/**
 * The figures of a refuelling row (RefuelingHistoryAdapter): price per litre, the odometer, the kilometres since the
 * refuelling before, and over those kilometres litres per 10 km and cost per km. Null where a value they need is
 * missing or no distance was driven.
 */
object ReadingMetrics {
    fun ratio(refueling: RefuelingRecord): Double? {
        val liters = refueling.liters?.takeIf { it > 0 } ?: return null
        return NumberRounding.round((refueling.totalPrice ?: return null) / liters, 2)
    }

    fun roundedEndValue(refueling: RefuelingRecord): Double? = NumberRounding.round(refueling.reading, 0)

    fun difference(refueling: RefuelingRecord): Double? {
        val start = refueling.previousReading ?: return null
        return (refueling.reading ?: return null) - start
    }

    fun scaleTen(refueling: RefuelingRecord): Double? {
        val distance = difference(refueling)?.takeIf { it > 0 } ?: return null
        return NumberRounding.round((refueling.liters ?: return null) / distance * 10, 2)
    }

    fun weightedValue(refueling: RefuelingRecord): Double? {
        val distance = difference(refueling)?.takeIf { it > 0 } ?: return null
        return NumberRounding.round((refueling.totalPrice ?: return null) / distance, 2)
    }
}
