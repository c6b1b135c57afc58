/*
 * Pairs a file-name stem with its full indexed name and extension.
 */
package app.format

data class FileNameCompositorResult(val name: String, val fileName: String)
