/*
 * Supplies the shared state and analytics that partner login view models build on. Screens observe
 * its error, loading, button and close streams. Subclasses fill them in from refreshState, which
 * runs after every setActive call and every reload. Subclasses also supply their partner type,
 * which trackPartnerUsage uses to look up a search hint. When that hint is present, the method
 * logs it to analytics.
 */
package partnerlogin

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.analytics.AnalyticsApi
import app.fleet2.PartnerCompanyType
import app.util.SingleLiveEvent
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import partner.PartnerManager

abstract class PartnerLoginBaseViewModel : ViewModel(), KoinComponent {


    private val partnerRepository: PartnerManager by inject()
    private val analytics: AnalyticsApi by inject()

    val errorEvent = SingleLiveEvent<Throwable>()
    val loadingState = MutableLiveData<Boolean>()
    val buttonEnabled = MutableLiveData<Boolean>()
    val closeEvent = SingleLiveEvent<Void>()


    private var active = false
    /**
     * Read-only view of the active flag for subclasses.
     */
    protected val isActive get() = active

    fun setActive(value: Boolean) {
        // The flag is set before refreshState runs, so subclasses see the new value through
        // isActive.
        active = value
        refreshState()
    }

    open fun reload() {
        refreshState()
    }


    abstract fun onLoad()
    abstract fun onSubmit()
    abstract fun getPartnerCompanyType(): PartnerCompanyType

    abstract fun refreshState()

    // Logs analytics events named after the partner's search hint, if it has one
    protected fun trackPartnerUsage(){
        val name = partnerRepository.getSearchHint(getPartnerCompanyType())
        // A null or empty hint logs nothing. A hint such as "X" logs "Partner_X" and then
        // "PartnerUsage" with PartnerName set to X.
        if(!name.isNullOrEmpty()){
            val eventName = "Partner_$name"
            analytics.logEvent(eventName, null)
            analytics.logEvent("PartnerUsage",PartnerUsageMap(name))

        }
    }

    /**
     * Event parameters holding the single PartnerName entry.
     */
    class PartnerUsageMap: HashMap<String,String>{
        constructor(name: String): super(){
            this["PartnerName"] = name
        }
    }



}
