/*
 * Exposes one readable and writable, nullable ApiStubItem config.
 */
package app.config

import app.api.ApiStubItem

interface ConfigHolder {
    var config: ApiStubItem?
}
