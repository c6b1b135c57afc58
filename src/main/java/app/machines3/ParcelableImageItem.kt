/*
 * Carries an image item's resource id, label, description, two bitmaps and its selected and
 * enabled flags through an Android Parcel. The secondary constructor reads the fields in exactly
 * the order writeToParcel writes them. Reordering either side would shift every later field.
 * CREATOR lets Android rebuild instances from a parcel.
 */
package app.machines3

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.DrawableRes

open class ParcelableImageItem() : Parcelable {

    @DrawableRes
    var resourceId: Int? = null
    var label: String? = null
    private var description: String? = null
    var icon: Bitmap? = null
    var mapIcon: Bitmap? = null
    var selected: Boolean = false
    var enabled: Boolean = false

    constructor(parcel: Parcel) : this() {
        // writeValue and readValue let a null resourceId survive the trip. The as? Int cast gives
        // null for any value that is not an Int.
        resourceId = parcel.readValue(Int::class.java.classLoader) as? Int
        label = parcel.readString()
        description = parcel.readString()
        icon = parcel.readParcelable(Bitmap::class.java.classLoader)
        mapIcon = parcel.readParcelable(Bitmap::class.java.classLoader)
        // Each boolean travels as one byte, written as 1 for true, and any nonzero byte reads back
        // as true.
        selected = parcel.readByte() != 0.toByte()
        enabled = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(resourceId)
        parcel.writeString(label)
        parcel.writeString(description)
        parcel.writeParcelable(icon, flags)
        parcel.writeParcelable(mapIcon, flags)
        parcel.writeByte(if (selected) 1 else 0)
        parcel.writeByte(if (enabled) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ParcelableImageItem> {
        override fun createFromParcel(parcel: Parcel): ParcelableImageItem {
            return ParcelableImageItem(parcel)
        }

        override fun newArray(size: Int): Array<ParcelableImageItem?> {
            return arrayOfNulls(size)
        }
    }
}
