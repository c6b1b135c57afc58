package app.cache2

import coil.request.Options

import java.io.File

import coil.key.Keyer

/** Computes cache keys for files, optionally including the last-modified time. */
internal class FileCacheKeyGenerator(
  private val includeLastModified: Boolean
) : Keyer<File> {
  /**
   * Adding lastModified gives a rewritten file at the same path a new key.
   */
  override fun key(
    file: File,
    tokenTypeE: Options
  ) = if (includeLastModified) "${file.path}:${file.lastModified()}" else file.path
}
