/*
 * Maps a raw battery reading to an icon, a map icon and a color resource. Each public lookup first
 * sorts the reading into a BatteryLevel bucket through levelFor, then picks the matching resource
 * with an exhaustive when. Adding an enum entry therefore forces every lookup to handle it. A null
 * reading yields null from all three lookups.
 */
package app.machines3

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import com.tortevio.vallevel.R

class BatteryLevelResources {
    companion object {
        /**
         * Thresholds are checked from the highest down, so the first match wins. For example, 70
         * fails 90 but passes 65, giving batteryLevel5. A reading of 3, or any negative value,
         * falls to empty, and values above 100 still count as full.
         */
        private fun levelFor(level: Int?): BatteryLevel? {
            // let keeps a null reading null rather than choosing the empty bucket.
            return level?.let {
                when {
                    it >= 90 -> BatteryLevel.batteryLevelFull
                    it >= 65 -> BatteryLevel.batteryLevel5
                    it >= 50 -> BatteryLevel.batteryLevel4
                    it >= 25 -> BatteryLevel.batteryLevel3
                    it >= 15 -> BatteryLevel.batteryLevel2
                    it >= 5 -> BatteryLevel.batteryLevel1
                    else -> BatteryLevel.batteryLevelEmpty
                }
            }
        }

        @DrawableRes
        fun iconFor(level: Int?): Int? {
            return levelFor(level)?.let {
                when (it) {
                    BatteryLevel.batteryLevelFull -> R.drawable.battery_level_full
                    BatteryLevel.batteryLevel5 -> R.drawable.battery_level_5
                    BatteryLevel.batteryLevel4 -> R.drawable.battery_level_4
                    BatteryLevel.batteryLevel3 -> R.drawable.battery_level_3
                    BatteryLevel.batteryLevel2 -> R.drawable.battery_level_2
                    BatteryLevel.batteryLevel1 -> R.drawable.battery_level_1
                    BatteryLevel.batteryLevelEmpty -> R.drawable.battery_level_empty
                }
            }
        }

        /**
         * Uses the same buckets as iconFor, but returns the map variant of each drawable.
         */
        @DrawableRes
        fun mapIconFor(level: Int?): Int? {
            return levelFor(level)?.let {
                when (it) {
                    BatteryLevel.batteryLevelFull -> R.drawable.battery_level_full_map
                    BatteryLevel.batteryLevel5 -> R.drawable.battery_level_5_map
                    BatteryLevel.batteryLevel4 -> R.drawable.battery_level_4_map
                    BatteryLevel.batteryLevel3 -> R.drawable.battery_level_3_map
                    BatteryLevel.batteryLevel2 -> R.drawable.battery_level_2_map
                    BatteryLevel.batteryLevel1 -> R.drawable.battery_level_1_map
                    BatteryLevel.batteryLevelEmpty -> R.drawable.battery_level_empty_map
                }
            }
        }

        @ColorRes
        fun colorFor(level: Int?): Int? {
            return levelFor(level)?.let {
                when (it) {
                    BatteryLevel.batteryLevelFull -> R.color.success_color
                    BatteryLevel.batteryLevel5 -> R.color.success_color
                    BatteryLevel.batteryLevel4 -> R.color.warning_color
                    BatteryLevel.batteryLevel3 -> R.color.warning_color
                    BatteryLevel.batteryLevel2 -> R.color.error_color
                    BatteryLevel.batteryLevel1 -> R.color.error_color
                    BatteryLevel.batteryLevelEmpty -> R.color.error_color
                }
            }
        }
    }

}
