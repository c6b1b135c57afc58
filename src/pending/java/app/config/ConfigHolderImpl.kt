package app.config

import stub.ApiStubItem

/**
 * A plain field with no locking that starts as null.
 */
class ConfigHolderImpl : ConfigHolder {
    override var config: ApiStubItem? = null
}
