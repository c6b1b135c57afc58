package stubs

import app.api.ApiStubItem

/**
 * A group of API stubs as the developer screens list it: its title, the name of its source, its
 * stub items, and whether one of its items is the selected stub.
 */
class ApiStubArguments(
    val title: String,
    val sourceName: String?,
    val items: List<ApiStubItem>,
    var isSelected: Boolean = false
)
