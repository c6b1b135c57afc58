package app.dramevo

import androidx.lifecycle.ViewModel
import app.model3.MachineWithIds
import app.tool.Category
import app.util.SingleLiveEvent
import dramevo.DrameVoResultDataContainer

/**
 * Passes tool-link results, tools and categories between screens as one-shot events.
 */
class DrameVoViewModel: ViewModel() {
    private val categoryEvents = SingleLiveEvent<Category>()
    private val toolEvents = SingleLiveEvent<MachineWithIds>()
    private val drameVoEvents = SingleLiveEvent<DrameVoResultDataContainer>()

    fun postDrameVoResult(drameVoResultData: DrameVoResultDataContainer){
        drameVoEvents.value = drameVoResultData
    }
    fun drameVoResultEvents(): SingleLiveEvent<DrameVoResultDataContainer> = drameVoEvents

    /**
     * Null is passed through, so toolEvents observers may receive null.
     */
    fun postTool(tool: MachineWithIds?){
        toolEvents.value = tool
    }
    fun toolEvents(): SingleLiveEvent<MachineWithIds> = toolEvents

    fun postCategory(category: Category){
        categoryEvents.value = category
    }
    fun categoryEvents(): SingleLiveEvent<Category> = categoryEvents
}
