/*
 * Mutable box around a single string, initially empty.
 */
package app.ticket

class StringHolder {
    var value = ""
}
