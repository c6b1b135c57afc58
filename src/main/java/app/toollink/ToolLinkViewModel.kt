/*
 * Relays category, tool and result picks between screens that share this ViewModel, each as a
 * one-shot SingleLiveEvent written by a post method and read through its accessor. Because the
 * fields are private, observers can only obtain them through the accessor methods. postTool
 * accepts null and forwards it as the event value.
 */
package app.toollink

import androidx.lifecycle.ViewModel
import app.model3.MachineWithIds
import app.tool.Category
import app.util.SingleLiveEvent
import toollink.ToolLinkResultDataContainer

class ToolLinkViewModel: ViewModel() {
    private val categoryEvents = SingleLiveEvent<Category>()
    private val toolEvents = SingleLiveEvent<MachineWithIds>()
    private val drameVoEvents = SingleLiveEvent<ToolLinkResultDataContainer>()

    fun postDrameVoResult(drameVoResultData: ToolLinkResultDataContainer){
        drameVoEvents.value = drameVoResultData
    }
    fun drameVoResultEvents(): SingleLiveEvent<ToolLinkResultDataContainer> = drameVoEvents

    fun postTool(tool: MachineWithIds?){
        toolEvents.value = tool
    }
    fun toolEvents(): SingleLiveEvent<MachineWithIds> = toolEvents

    fun postCategory(category: Category){
        categoryEvents.value = category
    }
    fun categoryEvents(): SingleLiveEvent<Category> = categoryEvents
}
