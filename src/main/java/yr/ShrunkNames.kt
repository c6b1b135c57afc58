// Shrunk library names that this package stands for in the code, joined to the chart library's classes (stubs/java stand-in).
package yr

typealias e_2 = com.github.mikephil.charting.formatter.ValueFormatter
