// Shrunk library names that this package stands for in the code, joined to the real library classes.
package xp

typealias a_2 = com.bumptech.glide.load.DataSource
typealias g_2 = com.bumptech.glide.load.Options
