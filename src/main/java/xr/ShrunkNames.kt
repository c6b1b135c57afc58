// Shrunk library names that this package stands for in the code, joined to the chart library's classes (stubs/java stand-in).
package xr

typealias j_2 = com.github.mikephil.charting.data.Entry
typealias k_2 = com.github.mikephil.charting.data.LineData
typealias l_2 = com.github.mikephil.charting.data.LineDataSet
