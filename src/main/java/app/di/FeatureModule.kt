/*
 * Koin module that builds a new instance of each of three QuickActionHandler classes per request.
 */
package app.di

import app.quickactions2.QuickActionHandler
import org.koin.dsl.module

class FeatureModule {

    companion object {
        val factoryModule = module {

            factory {
                QuickActionHandler()
            }

            // Fully qualified names keep these same-named classes apart as separate Koin types.
            factory {
                app.navigation.QuickActionHandler()
            }

            factory {
                app.quickaction.QuickActionHandler()
            }
        }
    }
}
