/*
 * Puts a DiskLruCache behind the Cache interface, storing each entry as a metadata file and a data
 * file. Every url passes through key before it reaches DiskLruCache. Snapshot and Editor wrap
 * their DiskLruCache counterparts, and each can produce the other: a snapshot opens an editor, and
 * an editor commits and yields a snapshot. Both wrappers use index 0 for metadata and index 1 for
 * data, and they must stay in step.
 */
package app.cache

import g20.f_2
import g20.j_2
import g20.z_2
import kotlinx.coroutines.h0_2

class DiskCache(
    val maxSize: Long,
    val directory: z_2,
    override val fileSystem: j_2,
    scope: h0_2
) : Cache {
    /**
     * Holds every entry; it is reached only through key-derived names.
     */
    private val cache = DiskLruCache(fileSystem, directory, scope, maxSize, 1, 2)

    /**
     * Derives the entry name from the url, so edit and get for the same url reach the same entry.
     */
    private fun key(url: String) = f_2.n.d(url).F().q()

    /**
     * Returns null when DiskLruCache gives no editor for the key; otherwise it wraps the editor.
     */
    override fun edit(url: String): Cache.Editor? = cache.edit(key(url))?.let { Editor(it) }

    /**
     * Returns null when no readable entry exists for the url.
     */
    override fun get(url: String): Cache.Snapshot? = cache[key(url)]?.let { Snapshot(it) }

    companion object

    private class Snapshot(private val snapshot: DiskLruCache.Snapshot) : Cache.Snapshot {
        /**
         * Returns null when DiskLruCache cannot open an editor for this entry.
         */
        override fun newEditor() = snapshot.edit()?.let { Editor(it) }

        override fun close() = snapshot.close()

        /**
         * Index 0 holds the metadata, matching Editor.metadata.
         */
        override val metadata: z_2
            get() = snapshot.file(0)

        override val data: z_2
            get() = snapshot.file(1)
    }

    private class Editor(private val editor: DiskLruCache.Editor) : Cache.Editor {
        /**
         * Commits the written files and reopens the entry for reading; a null from commitAndGet
         * passes through as null.
         */
        override fun newSnapshot() = editor.commitAndGet()?.let { Snapshot(it) }

        /**
         * Discards this edit through DiskLruCache instead of committing it.
         */
        override fun abort() = editor.abort()

        /**
         * Uses the same indices as Snapshot, so a committed edit reads back with metadata and data
         * in their places.
         */
        override val metadata: z_2
            get() = editor.file(0)

        override val data: z_2
            get() = editor.file(1)
    }
}
