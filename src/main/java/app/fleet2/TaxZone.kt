package app.fleet2

import ww.c_2

 /**
  * Numeric values -1 to 5 equal the c_2 strings above them.
  */
 enum class TaxZone(val value: Int) {
    @c_2("-1")
    unspecified(-1),

    @c_2("0")
    stockholmDowntown(0),

    @c_2("1")
    stockholmEssingeleden(1),

    @c_2("2")
    gothenborg(2),

    @c_2("3")
    motalaBridge(3),

    @c_2("4")
    sundsvallBridge(4),

    @c_2("5")
    skuruBridge(5)
}
