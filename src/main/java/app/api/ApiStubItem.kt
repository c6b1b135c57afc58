package app.api

/**
 * One API stub: the endpoints it answers and, for each, the raw resource holding the reply.
 */
class ApiStubItem(
    val id: String,
    val title: String,
    val description: String?,
    val endpoints: List<ApiStubEndpoint>,
    var isSelected: Boolean = false
)

/**
 * A request path (as OkHttp's encodedPath gives it) and the name of the raw resource that answers it.
 */
class ApiStubEndpoint(
    val path: String,
    val resourceName: String
)
