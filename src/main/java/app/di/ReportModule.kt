/*
 * Koin module holding one shared DeviceInfo built from the Koin-resolved context.
 */
package app.di

import device.info.DeviceInfo
import org.koin.dsl.module

class ReportModule {

    companion object {
        val module = module {
            single {
                DeviceInfo(context = get())
            }
        }
    }
}
