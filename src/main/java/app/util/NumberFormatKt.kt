package app.util

import java.text.NumberFormat
import java.util.Locale

/** A number format that reads and writes plain digits whatever the device language. */
fun getNumberFormat(): NumberFormat = NumberFormat.getNumberInstance(Locale.US)
