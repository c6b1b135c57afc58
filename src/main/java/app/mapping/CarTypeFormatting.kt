/*
 * Maps each car usage type to a display label by passing a fixed key through normalize.
 */
package app.mapping

import app.fleet2.CarUsageType
import app.i18n.normalize

val CarUsageType.carTypeLabel: String
    get() = when (this) {
        CarUsageType.company -> "company_car".normalize()
        CarUsageType.pool -> "pool_car".normalize()
        // All three benefit variants share one label, so the protection level never shows in the
        // text.
        CarUsageType.benefit,
        CarUsageType.benefitCarWithHighProtection,
        CarUsageType.benefitCarWithProtectionOff,
        -> "company_benefit_car".normalize()
        CarUsageType.privateType -> "private_car".normalize()
        CarUsageType.unknown -> ""
    }
