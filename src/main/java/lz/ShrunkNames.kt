// Shrunk library names that this package stands for in the code, joined to the real library classes.
package lz

typealias d_2 = eightbitlab.com.blurview.BlurView
typealias j_2 = eightbitlab.com.blurview.RenderScriptBlur
