package app.serialization

import app.fleet2.LeasingCompany

/** Reads the partner flags the server sends as one number, one bit per partner company. */
object PartnerTypeConverter {
    /** The partner companies whose bits are set; empty for null or 0. */
    fun convert(partnerType: Int?): List<LeasingCompany> {
        val flags = partnerType ?: return emptyList()
        return LeasingCompany.values().filter { it.value != 0 && flags and it.value == it.value }
    }
}
