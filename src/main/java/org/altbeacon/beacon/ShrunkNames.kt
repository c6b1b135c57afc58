// Shrunk library names that this package stands for in the code, joined to the real library classes.
package org.altbeacon.beacon

typealias c_2 = org.altbeacon.beacon.Beacon
typealias e_2 = org.altbeacon.beacon.Region
