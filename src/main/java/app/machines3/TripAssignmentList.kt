/*
 * Parcelable holder of image items and the selected item, so the pair can be written to and
 * rebuilt from an Android Parcel.
 */
package app.machines3

import android.os.Parcel
import android.os.Parcelable

class TripAssignmentList() : Parcelable {
    var items: List<ParcelableImageItem> = emptyList()
    var selectedItem: ParcelableImageItem? = null

    /**
     * Reads in the same order writeToParcel writes, list first and then selected item; changing
     * one order without the other breaks reading. A null list read becomes an empty list.
     */
    constructor(parcel: Parcel) : this() {
        items = parcel.createTypedArrayList(ParcelableImageItem)?.toList() ?: emptyList()
        selectedItem = parcel.readParcelable(ParcelableImageItem::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(items)
        parcel.writeParcelable(selectedItem, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TripAssignmentList> {
        override fun createFromParcel(parcel: Parcel): TripAssignmentList {
            return TripAssignmentList(parcel)
        }

        override fun newArray(size: Int): Array<TripAssignmentList?> {
            return arrayOfNulls(size)
        }
    }
}
