// Shrunk library names that this package stands for in the code, joined to the real library classes.
package i20

typealias f_2 = org.altbeacon.beacon.Identifier
