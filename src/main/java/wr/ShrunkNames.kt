// Shrunk library names that this package stands for in the code, joined to the chart library's classes (stubs/java stand-in).
package wr

typealias a_2 = com.github.mikephil.charting.components.AxisBase
typealias g_2 = com.github.mikephil.charting.components.LimitLine
typealias h_2 = com.github.mikephil.charting.components.XAxis
