package glide

// GlideApp: the app's generated Glide entry point; Glide itself serves the calls the code makes.
typealias GlideApp = com.bumptech.glide.Glide
