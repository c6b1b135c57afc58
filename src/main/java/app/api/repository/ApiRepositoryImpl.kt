/*
 * Implements ApiRepository by forwarding each call to DictionaryService; getModels is the only
 * call that does more, storing the fetched links in the Session before passing them on.
 */
package app.api.repository

import app.api2.DictionaryService
import app.data.Job
import app.fleet2.ApplicationModule
import app.link.ModuleLink
import app.profile.Language
import io.reactivex.Single
import app.session.Session

class ApiRepositoryImpl(
    private val apiDictionary: DictionaryService,
    private val apiCoordinator: Session
) : ApiRepository {

    override fun getModels(): Single<Array<ModuleLink>> {
        // The flatMap lambda runs only on success, so setModuleLinks sees only fetched arrays and
        // an error reaches the subscriber with the Session untouched.
        return apiDictionary.getSupportLinks().flatMap { data ->
            apiCoordinator.setModuleLinks(data)
            Single.just(data)
        }
    }

    override fun getCategories(): Single<List<Job>> {
        return apiDictionary.getVehicleTypes()
    }

    override fun getLocations(): Single<List<Language>> {
        return apiDictionary.getLanguages()
    }

    override fun getItems(category: Int): Single<List<ApplicationModule>> {
        // The category id travels wrapped in a GetModulesBody.
        val body = DictionaryService.GetModulesBody(category)
        return apiDictionary.getModules(body)
    }
}
