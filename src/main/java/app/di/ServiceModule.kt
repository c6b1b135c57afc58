/*
 * Koin module binding TextStyler to one shared DefaultTextStyler instance.
 */
package app.di

import app.model.DefaultTextStyler
import app.model.TextStyler
import org.koin.core.module.Module
import org.koin.dsl.module

class ServiceModule {
    companion object {
        val module: Module = module {
            // Registering under the interface lets callers resolve TextStyler without naming the
            // implementation.
            single<TextStyler> {
                DefaultTextStyler(context = get())
            }
        }
    }
}
