package app.modules2

object ServiceEndpoints {
    /**
     * Returns two fixed service paths for file and machine-image downloads.
     */
    fun getDownloadPaths(): List<String> {
        return listOf(
            "/ExternalServices/File.asmx/Download",
            "/ExternalServices/Machine.asmx/DownloadMachineImage"
        )
    }
}
