// Shrunk library names that this package stands for in the code, joined to the real library classes.
package fq

typealias n_2<Model, Data> = com.bumptech.glide.load.model.ModelLoader<Model, Data>
typealias o<Model, Data> = com.bumptech.glide.load.model.ModelLoaderFactory<Model, Data>
typealias r_2 = com.bumptech.glide.load.model.MultiModelLoaderFactory
