// Shrunk library names that this package stands for in the code, joined to the real library classes.
package q1

typealias i0_2 = androidx.compose.ui.graphics.Color
