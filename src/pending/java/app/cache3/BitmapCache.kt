/*
 * Caches bitmaps per key without keeping them alive, holding each key's entries as weak
 * references. put places an entry by generation, and get2 returns the first bitmap still
 * reachable. Both go through maybeTrim, which periodically runs trim to drop cleared references
 * and emptied keys. onTrimMemory runs the same cleanup under memory pressure.
 */
package app.cache3

import android.content.ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW
import android.content.ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN
import android.graphics.Bitmap
import java.lang.ref.WeakReference

/**
 * Keeps weakly referenced bitmaps per key. Each key's list is ordered by descending generation.
 */
class BitmapCache : CacheStore {
    private var ops = 0

    class Entry(
        val identityHash: Int,
        val bitmapRef: WeakReference<Bitmap>,
        val extras: Map<String, Any>,
        val generation: Int
    )

    private val entries = LinkedHashMap<Key, ArrayList<Entry>>()

    /**
     * ops counts calls from put and from get2 on known keys; the call that finds it at 10 runs
     * trim, which resets it, so cleanup runs on every eleventh counted call.
     */
    private fun maybeTrim() {
        if (ops++ >= 10) trim()
    }

    @Synchronized override fun onTrimMemory(level: Int) {
        // Any level at or above RUNNING_LOW triggers trim, except UI_HIDDEN.
        if (level >= TRIM_MEMORY_RUNNING_LOW && level != TRIM_MEMORY_UI_HIDDEN) {
            trim()
        }
    }

    @Synchronized override fun get2(key: Key): Value? {
        val found =  entries[key]

        if (found == null) {
            return null
        } else {
            var rc: Value? = null

            // Entries run from the highest generation down, so the first live bitmap is the newest
            // one; cleared entries are skipped and left for trim.
            for (i in 0 until found.size) {
                val entry = found[i]
                val bitmap= entry.bitmapRef.get()
                if (bitmap != null) {
                    rc = Value(bitmap, entry.extras)
                    break
                }
            }

            maybeTrim()
            return rc
        }
    }

    @Synchronized override fun put(key: Key, bitmap: Bitmap, extras: Map<String, Any>, generation: Int) {
        val found = entries.getOrPut(key) {
            ArrayList()
        }

        val identityHash = System.identityHashCode(bitmap)
        val entry = Entry(identityHash, WeakReference(bitmap), extras, generation)

        var inserted = false
        loop@ for (i in 0 until found.size) {
            val cur: Entry = found[i]

            when {
                // Example: with generations [5, 3, 1], a new bitmap at 3 skips 5 and is inserted
                // before the old 3, giving [5, 3 new, 3, 1], so on equal generations the newer
                // entry comes first.
                generation < cur.generation -> {
                    continue@loop
                }

                cur.identityHash == identityHash && cur.bitmapRef.get() === bitmap -> {
                    found[i] = entry
                    inserted = true
                    break@loop
                }

                else -> {
                    found.add(i, entry)
                    inserted = true
                    break@loop
                }
            }
        }

        // Every existing entry has a higher generation: append at the end.
        if (!inserted) {
            found.add(entry)
        }

        maybeTrim()
    }

    fun trim() {
        ops = 0
        val remit = entries.values.iterator()

        while (remit.hasNext()) {
            val found = remit.next()

            // A one-entry list is dropped when its bitmap has been collected, and an empty list is
            // dropped too, because firstOrNull then gives null.
            if (found.size <= 1) {
                val entry = found.firstOrNull()
                if (entry?.bitmapRef?.get() == null) {
                    remit.remove()
                }

                continue
            }

            val size = found.size
            var offs = 0

            // offs counts the removals so far, so i - offs is the current index. For example,
            // [cleared, live, cleared] reads indexes 0, 0, 1 and leaves [live].
            for (i in 0 until size) {
                val entry = found[i - offs]
                if (entry.bitmapRef.get() == null) {
                    found.removeAt(i - offs)
                    offs += 1
                }
            }

            if (found.isEmpty()) {
                remit.remove()
            }
        }
    }
}
