/*
 * Pairs one list row's payload with its SelectProjectType, using value equality on both fields, so
 * holders with equal payload and type compare equal and hash alike.
 */
package app.companies

class SelectProjectTableDataHolder(val anObject: Any?, val type: SelectProjectType) {
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other !is SelectProjectTableDataHolder) {
            return false
        }

        if (anObject != other.anObject) {
            return false
        }

        if (type != other.type) {
            return false
        }

        return true
    }

    override fun hashCode(): Int {
        // A null payload hashes to 0 through Kotlin's nullable hashCode. Type is then mixed in
        // with factor 31, so equal holders always get equal hashes.
        var result = anObject.hashCode()

        result = 31 * result + type.hashCode()

        return result
    }

    override fun toString(): String {
        return "SelectProjectTableDataHolder(anObject=$anObject, type=$type)"
    }
}
