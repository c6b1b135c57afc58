package app.cache2

import b5.m_2

import java.io.File

import app.cache2.b_2

/** Computes cache keys for files, optionally including the last-modified time. */
internal class FileCacheKeyGenerator(
  private val includeLastModified: Boolean
) : b_2<File> {
  /**
   * Adding lastModified gives a rewritten file at the same path a new key.
   */
  override fun key(
    file: File,
    tokenTypeE: m_2
  ) = if (includeLastModified) "${file.path}:${file.lastModified()}" else file.path
}
