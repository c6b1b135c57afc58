/*
 * Mutable amount with an optional unit; it defaults to zero and no unit.
 */
package app.machines3

class Measurement {
    var amount: Double = 0.0
    var unit: String? = null
}
