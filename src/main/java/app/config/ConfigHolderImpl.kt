/*
 * Keeps the config only in memory; it stays null until assigned.
 */
package app.config

import app.api.ApiStubItem

class ConfigHolderImpl : ConfigHolder {
    override var config: ApiStubItem? = null
}
