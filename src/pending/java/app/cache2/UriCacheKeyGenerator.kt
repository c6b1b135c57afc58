package app.cache2

import android.content.ContentResolver
import android.net.Uri

import b5.m_2

import app.support.k_2

import app.cache2.b_2

/** Computes cache keys for [Uri]s. */
internal class UriCacheKeyGenerator : b_2<Uri> {
  override fun a(
    uri: Uri,
    tokenTypeE: m_2
  ) =
    if (uri.scheme == ContentResolver.SCHEME_ANDROID_RESOURCE) {
      // Append a configuration-derived value so the key changes with the configuration.
      "$uri-${k_2.k(tokenTypeE.g().resources.configuration)}"
    } else {
      // Other schemes use the URI string alone, so configuration changes never alter their keys.
      uri.toString()
    }
}
