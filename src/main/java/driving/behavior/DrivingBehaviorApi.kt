package driving.behavior

import app.fleet2.BehaviourType
import io.reactivex.Single
import java.util.Date
import ranking.DriverRanking
import ranking.RankingSummary

/**
 * getGalreRio is scoped to one machine. getBehaviorList takes no machine and returns a
 * ranking list for the type.
 */
interface DrivingBehaviorApi
{
    fun getGalreRio(machineId: Int, type: BehaviourType, startDate: Date, endDate: Date): Single<RankingSummary>

    fun getBehaviorList(type: BehaviourType, startDate: Date, endDate: Date): Single<List<DriverRanking>>
}
