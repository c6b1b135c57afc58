/*
 * Implements DrivingBehaviorApi by turning Date ranges into strings and handing request bodies to
 * DrivingBehaviorService. Both methods format start and end with the same pattern and send the
 * behaviour type's value field. Only getGalreRio adds the machine id.
 */
package driving.behavior

import app.api2.DrivingBehaviorService
import app.fleet2.BehaviourType
import app.json.DateUtils2
import io.reactivex.Single
import java.util.Date
import ranking.DriverRanking
import ranking.RankingSummary

class DrivingBehaviorRepository(private val apiGalreRio: DrivingBehaviorService) : DrivingBehaviorApi
{
    override fun getGalreRio(machineId: Int, behaviorType: BehaviourType, startLocalDate: Date, endLocalDate: Date): Single<RankingSummary>
    {
        // The quoted Z is literal text, so every string ends in Z whatever zone formatDate uses,
        // and the milliseconds always take three digits.
        val startDateStr = DateUtils2.formatDate(startLocalDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        val endDateStr = DateUtils2.formatDate(endLocalDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        val body = DrivingBehaviorService.GetDailyDrivingBehaviorBody(machineId, behaviorType.value, startDateStr, endDateStr)

        return apiGalreRio.getDailyGalreRio(body)
    }

    override fun getBehaviorList(behaviorType: BehaviourType, startLocalDate: Date, endLocalDate: Date): Single<List<DriverRanking>>
    {
        val startDateStr = DateUtils2.formatDate(startLocalDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        val endDateStr = DateUtils2.formatDate(endLocalDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        // This body carries no machine id, so the result covers the whole ranking for the type and
        // range.
        val body = DrivingBehaviorService.GetLanveLiaForTypeBody(behaviorType.value, startDateStr, endDateStr)

        return apiGalreRio.getLanveLiaForType(body)
    }
}
