/*
 * Declares calls that fetch model links, categories, locations and the items of one category, each
 * delivered as an RxJava Single.
 */
package app.api.repository

import app.data.Job
import app.fleet2.ApplicationModule
import app.link.ModuleLink
import app.profile.Language
import io.reactivex.Single

interface ApiRepository {

    fun getModels(): Single<Array<ModuleLink>>

    fun getCategories(): Single<List<Job>>

    fun getLocations(): Single<List<Language>>

    fun getItems(category: Int): Single<List<ApplicationModule>>
}
