/*
 * Hands the string model unchanged to Uri.parse and never reads the options argument.
 */
package app.loader

import android.net.Uri
import request.TokenRequestType

/**
 * Parses strings into [Uri] objects.
 */
class StringUriLoader : ModelLoader<String, Uri> {

    override fun decode(model: String, options: TokenRequestType): Uri {
        return Uri.parse(model)
    }
}
