/*
 * decode returns the CompanyRow's toString() result and ignores the options.
 */
package app.loader

import model.CompanyRow
import request.TokenRequestType

internal class UrlStringLoader : ModelLoader<CompanyRow, String> {

    override fun decode(model: CompanyRow, options: TokenRequestType): String {
        return model.toString()
    }
}
