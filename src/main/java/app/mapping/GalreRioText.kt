/*
 * Builds localized labels for driving-behaviour rankings: the trend of a RankingSummary and the
 * category of a BehaviourType. Each label comes from passing a resource key to normalize.
 */
package app.mapping

import app.fleet2.BehaviourType
import app.fleet2.Trend
import app.i18n.normalize
import ranking.RankingSummary

val RankingSummary.trendText: String
    get() {
        // Every Trend constant has its own key and there is no else, so adding a trend forces a
        // new branch.
        return when (currentTrend) {
            Trend.improving -> normalize("driving_behavior_have_been_improving")
            Trend.steady -> normalize("driving_behavior_have_been_steady")
            Trend.decreasing -> normalize("driving_behavior_have_been_decreasing")
            Trend.unknown -> normalize("driving_behavior_have_been_unknown")
        }
    }

val BehaviourType.categoryText: String
    get() {
        // Unlike the trend mapping, this one has an else branch.
        return when (this) {
            BehaviourType.total -> normalize("driving_behavior_total")
            BehaviourType.acceleration -> normalize("driving_behavior_acceleration")
            BehaviourType.braking -> normalize("driving_behavior_braking")
            BehaviourType.cornering -> normalize("driving_behavior_cornering")
            else -> normalize("unknown")
        }
    }
