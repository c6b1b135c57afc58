package app.cache2

import android.content.ContentResolver
import android.content.res.Configuration
import android.net.Uri

import coil.request.Options


import coil.key.Keyer

/** Computes cache keys for [Uri]s. */
internal class UriCacheKeyGenerator : Keyer<Uri> {
  override fun key(
    uri: Uri,
    tokenTypeE: Options
  ) =
    if (uri.scheme == ContentResolver.SCHEME_ANDROID_RESOURCE) {
      // Append a configuration-derived value so the key changes with the configuration.
      "$uri-${tokenTypeE.context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK}"
    } else {
      // Other schemes use the URI string alone, so configuration changes never alter their keys.
      uri.toString()
    }
}
