/*
 * Maps each car usage type to a display string from normalize; the three benefit variants share
 * one key, and unknown yields an empty string.
 */
package app.mapping

import app.fleet2.CarUsageType
import app.i18n.normalize

fun CarUsageType.carCategoryName(): String =
    when (this) {
        CarUsageType.privateType -> normalize("private_car")
        CarUsageType.company -> normalize("company_car")
        CarUsageType.pool -> normalize("pool_car")
        CarUsageType.benefit,
        CarUsageType.benefitCarWithHighProtection,
        CarUsageType.benefitCarWithProtectionOff,
        -> normalize("company_benefit_car")
        CarUsageType.unknown -> ""
    }
