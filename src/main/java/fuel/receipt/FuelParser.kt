/*
 * Contract for turning receipt text into a fuel reading or null.
 */
package fuel.receipt

interface FuelParser {
    fun parse(text: String?): FuelReading?
}
