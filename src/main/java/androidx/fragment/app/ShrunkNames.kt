// Shrunk library names that this package stands for in the code, joined to the real library classes.
package androidx.fragment.app

typealias a0_2 = androidx.fragment.app.FragmentPagerAdapter
