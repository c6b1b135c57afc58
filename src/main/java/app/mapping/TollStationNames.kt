/*
 * Maps each TaxZone to the localized name of its toll station. unspecified gives an empty string
 * instead of a lookup.
 */
package app.mapping

import app.fleet2.TaxZone
import app.i18n.normalize

val TaxZone.tollStationName: String
    get() = when (this) {
        TaxZone.unspecified -> ""
        TaxZone.stockholmDowntown -> "stockholm_downtown".normalize()
        TaxZone.stockholmEssingeleden -> "stockholm_essingeleden".normalize()
        TaxZone.gothenborg -> "gothenborg".normalize()
        TaxZone.motalaBridge -> "motalabridge".normalize()
        TaxZone.sundsvallBridge -> "sundsvall_bridge".normalize()
        TaxZone.skuruBridge -> "skuru_bridge".normalize()
    }
