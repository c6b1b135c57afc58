// Shrunk library names that this package stands for in the code, joined to the real library classes.
package okhttp

typealias ResponseBody = okhttp3.ResponseBody
