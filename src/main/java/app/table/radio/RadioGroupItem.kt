/*
 * Value type for one radio option. Equality and hash cover title, value and id together, so two
 * items match only when all three match.
 */
package app.table.radio

class RadioGroupItem(val title: String, val value: Any?, val id: Int) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RadioGroupItem) return false

        if (title != other.title) return false
        if (value != other.value) return false
        if (id != other.id) return false

        return true
    }

    override fun hashCode(): Int {
        var result = title.hashCode()
        // A null value contributes 0, in step with equals, which treats two null values as equal.
        result = 31 * result + (value?.hashCode() ?: 0)
        result = 31 * result + id
        return result
    }

    override fun toString(): String {
        return "RadioGroupItem(title=$title, anObject=$value, identifier=$id)"
    }
}
