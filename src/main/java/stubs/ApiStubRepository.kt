package stubs

import android.content.Context
import com.google.gson.Gson

/**
 * Reads the API stub groups that ship with the app: a JSON array of groups in the raw resource
 * [STUB_GROUPS_RESOURCE]. A build without that resource has no stub groups.
 */
class ApiStubRepository(private val context: Context) {

    fun fetchStubGroups(): List<ApiStubArguments> {
        val resId = context.resources.getIdentifier(STUB_GROUPS_RESOURCE, "raw", context.packageName)
        if (resId == 0) return emptyList()
        val json = context.resources.openRawResource(resId).bufferedReader().use { it.readText() }
        return Gson().fromJson(json, Array<ApiStubArguments>::class.java)?.toList() ?: emptyList()
    }

    companion object {
        const val STUB_GROUPS_RESOURCE = "api_stub_groups"
    }
}
