/*
 * A parcelable key that wraps a single item index, so two keys are equal exactly when their
 * indexes match and a key survives being saved to and restored from a Parcel.
 */
package ui.lazylist

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

@SuppressLint("BanParcelableUsage")
internal class DefaultLazyKey(
    private val index: Int
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(index)
    }
    override fun describeContents(): Int = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DefaultLazyKey) return false

        return index == other.index
    }

    override fun hashCode(): Int = index

    override fun toString(): String = "DefaultLazyKey(index=$index)"

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<DefaultLazyKey> {
            // Reads back the single int that writeToParcel writes, so both sides must stay in
            // step.
            override fun createFromParcel(parcel: Parcel) = DefaultLazyKey(parcel.readInt())
            override fun newArray(size: Int) = arrayOfNulls<DefaultLazyKey>(size)
        }
    }
}
