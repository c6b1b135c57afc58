/*
 * Lets an owner take over a PhotoItem's photo request; returning true skips the picker dialog.
 */
package app.photo2

interface PhotoRequestHandler {

    fun handlePhotoRequest(item: PhotoItem): Boolean

}
