package fuel.receipt

import app.format.NumberParser

class ReceiptFuelParser : FuelParser {
    // Configurable thresholds (adjust as needed)
    private val MIN_PER_LITER_CZK = 10.0
    private val MAX_PER_LITER_CZK = 25.0

    /**
     * This reads only the first run of digits, dots, commas and spaces, after skipping any leading
     * non-numeric characters.
     */
    private fun parseAmount(s: String): Double? {
        // Sesbíráme čisté znaky (číslice, . , ,, mezery), ale sledujeme, jestli obsahují desetinu
        var hasDecimal = false
        var started = false
        val digitsAndBreaks = buildString {
            for (c in s) {
                when {
                    c in '0'..'9' || c == '.' || c == ',' || c == ' ' -> {
                        append(c)
                        started = true
                        if (c == '.' || c == ',') hasDecimal = true
                    }
                    started -> {
                        // skončili jsme na první nečíselný znak po tom, co jsme začali číst
                        break
                    }
                    else -> {
                        // ignoruj úvodní nečíselné znaky (např. "€" nebo "ČZK")
                    }
                }
            }
        }

        // A run of two characters or fewer, such as "95", never counts as an amount. Spaces are
        // counted here and removed only afterwards.
        if (digitsAndBreaks.length <= 2) return null
        val sanitized = digitsAndBreaks.replace(" ", "")
        val parsed = sanitized
        val result = NumberParser.parseDouble(parsed)

        if (result == null)
            return null

        // Pokud jsme nenašli desetinný oddělovač a je to velké celé číslo (např. 6635),
        // interpretujeme to jako 66.35 Kč
        if (!hasDecimal && result >= 100.0) {
            return result / 100.0
        }

        return result
    }

    override fun parse(text: String?): FuelReading? {
        // Null or empty text gives null, but text with no amounts still gives an empty reading.
        if (text == null || text.isEmpty()) {
            return null
        }

        val fuelReading = FuelReading()
        var foundTotal = false
        var foundVolume = false

        val lines = text.split("\n")

        // The order of lines matters. The first positive amount is taken as the total, the second
        // decides which amount is volume and which is total, and the third must look like a
        // per-litre price.
        for (rawLine in lines) {
            val line = rawLine.trim()

            // Jaký druh paliva? Řádky s názvem paliva přeskočíme
            val isFuelLine = when (line) {
                "100", "98", "95", "92", "Diesel" -> true
                else -> false
            }

            if (isFuelLine) {
                continue
            }

            if (!foundTotal) {
                // první nalezené číslo je celkem zaplaceno
                val parsed = parseAmount(line)
                if (parsed != null && parsed > 0.0) {
                    fuelReading.total = parsed
                    foundTotal = true
                }
                continue
            }

            if (!foundVolume) {
                // druhé nalezené číslo je objem, větší z obou čísel je celková cena
                val parsed = parseAmount(line)
                if (parsed != null && parsed > 0.0) {
                    val total = fuelReading.total

                    if (total != null) {
                        val amount1 = total
                        val amount2 = parsed

                        // The larger of the first two amounts becomes the total. For example,
                        // 40.00 then 1420.00 gives volume 40.00 and total 1420.00, in either
                        // order.
                        if (amount2 > amount1) {
                            fuelReading.volume = amount1
                            fuelReading.total = amount2
                        }
                        else {
                            fuelReading.volume = amount2
                        }
                    }
                    else {
                        fuelReading.volume = parsed
                    }

                    foundVolume = true
                }
                continue
            }

            // třetí nalezené číslo je cena za litr
            val parsed = parseAmount(line)
            // Only a price from 10 to 25 inclusive is accepted; other amounts are skipped and
            // scanning continues. After a match, the rest of the text is ignored.
            if (parsed != null && parsed >= MIN_PER_LITER_CZK && parsed <= MAX_PER_LITER_CZK) {
                fuelReading.unitPrice = parsed
                break
            }
        }

        // A partly filled reading is still returned, so callers should check isConsistent.
        return fuelReading
    }
}
