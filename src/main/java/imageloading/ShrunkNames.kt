// Shrunk library names that this package stands for in the code, joined to the real library classes.
package imageloading

typealias CalibrateOdometerWithOptionInputDataContainer = com.bumptech.glide.Glide
typealias ImageLoader = com.bumptech.glide.Glide
