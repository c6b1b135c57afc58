// Shrunk library names that this package stands for in the code, joined to the real library classes.
package f20

typealias a_2 = okhttp3.logging.HttpLoggingInterceptor
