/*
 * Backs a server picker built on SelectOptionViewModel. applyInputData stores the server list and
 * the auth action, loadServerItems turns the servers into option items and sets the screen texts,
 * and a click posts the matching server, together with the stored action, through
 * serverSelectedEvent. applyInputData has to run before loadServerItems, or the list shown is
 * empty.
 */
package app.serverslist

import app.i18n.normalize
import app.machines3.AuthAction
import app.machines3.SelectableItem
import app.mapping.toItem
import app.model4.ServerConfig
import app.selectoption.SelectOptionViewModel
import app.util.SingleLiveEvent

class ServerSelectionViewModel : SelectOptionViewModel() {

    val backEvent = SingleLiveEvent< Void >()
    val serverSelectedEvent = SingleLiveEvent< ServersListOutputDataContainer?>()

    private var servers : List<ServerConfig> = listOf()
    private var serverSelectionType = AuthAction.unspecified

    /**
     * Only clears any pending back event; the options themselves are filled by loadServerItems.
     */
    override fun loadData() {
        backEvent.clearValue()
    }

    override fun onOptionClick(optionItem: SelectableItem) {
        // An item matches when its position equals the hash code of a server's systemUrl. If no
        // server matches, first throws NoSuchElementException; if two URLs share a hash, the
        // earlier server wins.
        val server = servers.first { it.systemUrl.hashCode() == optionItem.position }
        serverSelectedEvent.value = ServersListOutputDataContainer(server, serverSelectionType)
    }


    override fun onSearchChanged(searchKeyword : String){
    }

    override fun onRefresh (){
    }
    override fun onConfirm (){
    }

    fun loadServerItems() {
        toastMessage.value = normalize("auth_select_server")
        messageText.value = normalize("cancel")
        emptyVisible.value = false
        footerVisible.value = false

        val items = servers.map {
            it.toItem(false)
        }
        optionItems.value = items
    }

    fun applyInputData(input : ServersListInputDataContainer?) {
        // A null input resets both fields, to an empty list and AuthAction.unspecified, instead of
        // keeping the earlier values.
        servers = input?.serversList ?: listOf()
        serverSelectionType = input?.serverSelectionType ?: AuthAction.unspecified

    }

}
