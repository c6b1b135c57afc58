/*
 * Presents a tool's detail screen as an ordered list of row models and sends user actions back to
 * a NodeVisitor. A caller sets the show* flags, and optionally the image picker, then calls
 * updateFromTool. That call writes the tool data into the rows' text and payload fields, applies
 * the editable state and returns buildItems(). Each row callback (text edit, click, switch, photo
 * or link action) goes to its own listener method. The getters read the current values back from
 * those same rows and payloads. The address row is filled asynchronously by reverse geocoding,
 * which showAddressLoading pauses and refreshAddress resumes.
 */
package tools

import app.access.UserAccess
import app.fleet2.Company2
import app.fleet2.OperationalState
import app.fleet2.CarUsageType
import app.format.TimeFormats
import app.geocode.GeocodeError
import app.geocode.GeocoderClient
import app.geofence.model.GeoPoint
import app.i18n.normalize
import app.list.items.ListItemModel
import app.machines3.BatteryLevelResources
import app.machines3.ParcelableImageItem
import app.map.MapDrawableItem
import app.mapping.batteryText
import app.mapping.beaconOrSerialText
import app.mapping.isActive
import app.mapping.isSameDrameVo
import app.mapping.nameSummary
import app.model3.MachineWithIds
import app.photo.ImagePicker
import app.photo2.PhotoActionListener
import app.photo2.PhotoItem
import app.separator.SeparatorSize
import app.separator.TableSeparatorAdapter
import app.tool.Category
import app.tool.HomeLocation
import app.tool.Link
import app.tool.ReportedBy
import app.tool.TelvoRo
import app.tooldetails.ToolDetailsLinkItem
import app.tooldetails.ToolLinkListener
import actionbutton.ActionButtonType
import com.tortevio.vallevel.R
import tabledetails.LineHeaderItem
import tablemap.TableMapCell
import app.tableedit.EditTextItem
import app.tableedit.EditTextItemListener
import tableswitch.TableSwitchItem
import tableswitch.ToggleListener
import toollink.ToolLinkAction
import toollink.ToolLinkResultDataContainer
import ui.actionbutton.ActionButtonItem
import ui.actionbutton.ActionListener
import ui.details.DetailsItem
import ui.details.DetailsItemListener
import serialnumber.SerialNumberItem
import java.util.Date
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * The listener may be null, and every callback uses a safe call, so with no listener the row
 * events are ignored.
 */
class ToolDetailPresenter(
    private val listener: NodeVisitor?,
) : ToggleListener, EditTextItemListener, DetailsItemListener, PhotoActionListener, ActionListener, ToolLinkListener, KoinComponent {

    /**
     * These section flags are read only by buildItems, so a change takes effect on the next
     * updateFromTool or buildItems call.
     */
    var showDeviceInfo = false
    var showOrganisation = false
    var showOperational = false
    var showHomeSection = false
    var showReporting = false
    var showDeleteSection = false

    /**
     * Both are resolved from Koin on first access, so nothing is looked up until a user check or a
     * geocoder call first needs it.
     */
    val settings: UserAccess by lazy { get() }
    val geocoder: GeocoderClient by lazy { get() }

    /**
     * Stored by updateFromTool and read later by buildItems (battery row) and onDetailsItemClick
     * (battery click), independently of the device passed to bindBattery.
     */
    private var device: TelvoRo? = null
    /**
     * While true, bindMapLocation stores the new location but starts no geocoding;
     * showAddressLoading sets it and refreshAddress clears it.
     */
    private var addressLoading = false

    private val photoViewModel = PhotoItem(this)
    private val headerDivider = TableSeparatorAdapter()

    private val sectionDivider = TableSeparatorAdapter()

    private val serialField = SerialNumberItem()

    private val manufacturerField = EditTextItem(this)
    private val modelField = EditTextItem(this)
    private val descriptionField = EditTextItem(this)
    private val linksHeader = LineHeaderItem()
    /**
     * Either empty, or the links header followed by one ToolDetailsLinkItem per link, as rebuilt
     * by buildLinkItems.
     */
    private var linkItems: List<ListItemModel> = emptyList()
    private val addDocumentLink = ActionButtonItem(this)
    private val categoryField = DetailsItem(this)
    private val linkDivider = TableSeparatorAdapter()
    private val homeLocationField = DetailsItem(this)

    private val homeSectionDivider = TableSeparatorAdapter()
    private val responsibleUserField = DetailsItem(this)

    private val responsibleDivider = TableSeparatorAdapter()
    private val addressField = DetailsItem(this)
    private val mapField = TableMapCell(null)
    private val reportedByField = DetailsItem(this)
    private val lastCommunicationField = DetailsItem(this)
    private val operationalDivider = TableSeparatorAdapter()
    private val operationalSwitch = TableSwitchItem(this)
    private val operationalStatusField = EditTextItem(this, true)

    private val organisationDivider = TableSeparatorAdapter()
    private val organisationField = DetailsItem(this)
    private val batteryField = DetailsItem(this)

    private val deleteDivider = TableSeparatorAdapter()
    private val deleteButton = ActionButtonItem(this)

    private var editable: Boolean = false
    /**
     * A private mutable copy of the tool's links that onDrameVoResult edits and getToolLinks
     * returns.
     */
    private var toolLinks = mutableListOf<Link>()

    /**
     * Labels and colours are set once here; later binds change only values, payloads and colours.
     */
    init {
        initLabels()
    }

    /**
     * This uses the linkItems present at call time, so it must run after setToolLinks, as in
     * updateFromTool, or the new link rows keep their own showIcon value.
     */
    private fun applyEditable() {
        manufacturerField.enabled = editable
        modelField.enabled = editable
        descriptionField.enabled = editable
        linkItems.forEach { item ->
            if (item is ToolDetailsLinkItem) {
                item.showIcon = editable
            }
        }
        categoryField.disclosureVisible = editable
        operationalSwitch.enabled = editable
        operationalStatusField.enabled = editable
        photoViewModel.enabled2 = editable
        homeLocationField.disclosureVisible = editable
        responsibleUserField.disclosureVisible = editable
        organisationField.disclosureVisible = editable
    }

    /**
     * A null date shows the localized "never" text. The raw date, null included, is kept as the
     * payload.
     */
    private fun bindLastCommunication(lastCommunication: Date?) {
        if (lastCommunication != null) {
            lastCommunicationField.value = TimeFormats.formatRelative(lastCommunication)
        } else {
            lastCommunicationField.value = "tool_last_communication_never".normalize()
        }
        lastCommunicationField.payload = lastCommunication
        lastCommunicationField.bind()
    }

    private fun setToolLinks(links: List<Link>?) {
        linkItems = buildLinkItems(links)
    }

    /**
     * With a null reportedBy, or with neither flag true, the displayed value is left unchanged.
     * The payload is still overwritten, and buildItems uses it to decide whether the row is shown.
     */
    private fun bindReportedBy(reportedBy: ReportedBy?) {
        reportedBy?.let {
            if (it.isReportedByUser == true) {
                val user = it.user
                // Only a user whose id passes isCurrentUser gets the "me" suffix and the success
                // colour; any other user shows the generic reported-by-user text.
                if (user != null && isCurrentUser(user.id)) {
                    reportedByField.value = buildString {
                        append(user.name.orEmpty())
                        append(" (")
                        append("tool_user_me".normalize())
                        append(")")
                    }
                    reportedByField.editableColor = R.color.success_color
                } else {
                    reportedByField.value = "tool_reported_by_user".normalize()
                    reportedByField.editableColor = null
                }
            } else if (it.isReportedByMachine == true) {
                val machine = it.machine
                // A company-type machine fills its nameSummary into the localized template; any
                // other machine, or none, gets the generic vehicle text.
                if (machine != null && machine.type == CarUsageType.company) {
                    reportedByField.value = "tool_reported_by_work_vehicle".normalize().format(machine.nameSummary())
                } else {
                    reportedByField.value = "tool_reported_by_vehicle".normalize()
                }
            }
        }
        reportedByField.payload = reportedBy
        reportedByField.bind()
    }

    private fun buildLinkItems(links: List<Link>?): List<ListItemModel> {
        val result = mutableListOf<ListItemModel>()
        // Null and an empty list both give no rows at all, so the header never appears without
        // links.
        if (!links.isNullOrEmpty()) {
            result.add(linksHeader)
            links.forEach { link ->
                result.add(
                    ToolDetailsLinkItem(this).apply {
                        this.link = link
                    },
                )
            }
        }
        return result
    }

    private fun initLabels() {
        manufacturerField.label = "tool_manufacturer".normalize()
        modelField.label = "tool_model".normalize()
        descriptionField.label = "tool_description".normalize()
        linksHeader.setText2("tool_links".normalize())
        linksHeader.setShowDivider(false)
        addDocumentLink.label = "tool_link_add_new_document".normalize()
        addDocumentLink.tintColor = R.color.Transparent
        addDocumentLink.textColor = R.color.StandardGoldColor
        categoryField.title = "tool_category".normalize()
        operationalSwitch.title = "tool_in_operation".normalize()
        operationalSwitch.tintColor = R.color.success_color
        operationalStatusField.label = "tool_operational_status_change_reason".normalize()
        photoViewModel.placeholderRes = R.drawable.placeholder_tool
        homeLocationField.title = "tool_home_location".normalize()
        responsibleUserField.title = "tool_responsible_user".normalize()
        addressField.title = "tool_address".normalize()
        addressField.disclosureVisible = false
        reportedByField.title = "tool_reported_by".normalize()
        reportedByField.disclosureVisible = false
        lastCommunicationField.title = "last_communication".normalize()
        lastCommunicationField.disclosureVisible = false
        organisationField.title = "organisation".normalize()
        batteryField.title = "tool_battery_level".normalize()
        deleteButton.label = "delete_tool".normalize()
        deleteButton.state = actionbutton.ActionButtonType.destructive
        serialField.visible = false
        // Both dividers share the small size and start hidden.
        val section = SeparatorSize.small
        sectionDivider.size = section
        sectionDivider.visible = false
        deleteDivider.size = section
        deleteDivider.visible = false
    }

    /**
     * Compares the id with settings.companyId and returns false whenever that value is null.
     */
    private fun isCurrentUser(userId: Int): Boolean {
        val currentUserId = settings.companyId
        return currentUserId != null && currentUserId == userId
    }

    fun setImagePickerManager(imagePickerManager: ImagePicker) {
        photoViewModel.setPhotoSource(imagePickerManager)
    }

    /**
     * Each of the four edit fields maps to its own listener method. Text changes in any other item
     * are ignored, and the new text is not passed on: the listener reads it back through the
     * getters.
     */
    override fun onTextChanged(
        item: EditTextItem?,
        text: String?,
    ) {
        when (item) {
            manufacturerField -> listener?.visitWhile(this)
            modelField -> listener?.visitExpression(this)
            descriptionField -> listener?.visitZero(this)
            operationalStatusField -> listener?.visitRoot(this)
        }
    }

    fun showDeleteLoading() {
        deleteButton.startLoading()
    }

    fun hideDeleteLoading() {
        deleteButton.stopLoading()
    }

    /**
     * Marks the address as loading so bindMapLocation will not start a lookup, asks the geocoder
     * to cancel its requests and shows the loading text straight away.
     */
    fun showAddressLoading() {
        addressLoading = true
        geocoder.cancelRequests()
        addressField.detail = "address_loading".normalize()
        addressField.bind()
    }

    /**
     * Rows are appended in a fixed order, and optional sections depend on the show* flags,
     * editable and the bound payloads. That is why updateFromTool binds everything before calling
     * this.
     */
    fun buildItems(): List<ListItemModel> {
        val models = mutableListOf<ListItemModel>(
            photoViewModel,
            headerDivider,
            categoryField,
            manufacturerField,
            modelField,
            descriptionField,
        )
        models.addAll(linkItems)
        // Tracks whether the next block still needs a separator. Example: editable with
        // showOrganisation off gives addDocumentLink and no linkDivider. Not editable with
        // showOrganisation on gives organisationDivider, organisationField, linkDivider. Editable
        // with both on gives addDocumentLink, organisationField, linkDivider.
        var needsDivider = true
        if (editable) {
            models.add(addDocumentLink)
            needsDivider = false
        }
        if (showOrganisation) {
            if (needsDivider) {
                models.add(organisationDivider)
            }
            models.add(organisationField)
            needsDivider = true
        }
        if (needsDivider) {
            models.add(linkDivider)
        }
        models.add(homeLocationField)
        if (showHomeSection) {
            models.add(homeSectionDivider)
            models.add(responsibleUserField)
        }
        if (showReporting) {
            models.add(responsibleDivider)
            models.add(addressField)
            // The map row needs a non-null location with both coordinates non-zero. Latitude 0.0
            // with longitude 10.0 leaves it out.
            val mapPayload = addressField.payload as? MapDrawableItem
            if (mapPayload != null && mapPayload.longitude != 0.0 && mapPayload.latitude != 0.0) {
                models.add(mapField)
            }
            models.add(lastCommunicationField)
            val reportedBy = reportedByField.payload as? ReportedBy
            // The reported-by row appears only when the bound payload names a user or a machine.
            if (reportedBy != null && (reportedBy.user != null || reportedBy.machine != null)) {
                models.add(reportedByField)
            }
        }
        if (showOperational) {
            models.add(operationalDivider)
            models.add(operationalSwitch)
            // The reason field is listed only while the switch is off, that is, while the tool is
            // not operational.
            if (!operationalSwitch.checked) {
                models.add(operationalStatusField)
            }
        }
        // Uses the stored device, so a battery row appears only when updateFromTool received a
        // device with a battery level.
        if (device?.batteryLevel != null) {
            models.add(batteryField)
        }
        if (showDeviceInfo) {
            models.add(sectionDivider)
            models.add(serialField)
        }
        // Delete needs both the section flag and edit rights.
        if (showDeleteSection && editable) {
            models.add(deleteDivider)
            models.add(deleteButton)
        }
        return models
    }

    /**
     * Detail text: an active device with a company gets the ordered text, an active one without a
     * company gets the how-to-fix text, and an inactive or null device gets none. The disclosure
     * follows the same active check.
     */
    fun bindBattery(device: TelvoRo?) {
        batteryField.value = device?.batteryText()
        batteryField.editableColor = BatteryLevelResources.colorFor(device?.batteryLevel)
        batteryField.detail = if (device != null && device.isActive()) {
            if (device.company != null) {
                "device_low_battery_device_ordered".normalize()
            } else {
                "device_low_battery_how_to_fix_description".normalize()
            }
        } else {
            null
        }
        batteryField.disclosureVisible = device?.isActive() ?: false
        batteryField.bind()
    }

    /**
     * A null category shows the no-category text in the error colour. The payload is what the
     * category getter later returns.
     */
    fun bindCategory(category: Category?) {
        if (category != null) {
            categoryField.value = category.name
            categoryField.editableColor = null
        } else {
            categoryField.value = "tool_no_category".normalize()
            categoryField.editableColor = R.color.error_color
        }
        categoryField.payload = category
        categoryField.bind()
    }

    fun bindHomeLocation(location: HomeLocation?) {
        // A negative homeLocationId counts as unset. An id of -1 shows the no-home-location text
        // in the error colour, yet the location object is still stored as the payload.
        if (location != null && location.homeLocationId >= 0) {
            homeLocationField.value = location.name
            homeLocationField.editableColor = null
        } else {
            homeLocationField.value = "tool_no_home_location".normalize()
            homeLocationField.editableColor = R.color.error_color
        }
        homeLocationField.payload = location
        homeLocationField.bind()
    }

    fun bindOrganisation(company: Company2?) {
        organisationField.value = company?.name.orEmpty()
        organisationField.payload = company
        organisationField.bind()
    }

    /**
     * The payload is stored before the loading check so that refreshAddress can rebind it later
     * and buildItems can decide on the map row.
     */
    fun bindMapLocation(location: MapDrawableItem?) {
        addressField.payload = location
        geocoder.cancelRequests()
        // While an address load is pending, no lookup starts and the map is not rebound.
        if (addressLoading) {
            return
        }
        if (location != null) {
            if (location.longitude != 0.0 && location.latitude != 0.0) {
                mapField.mapItem = location
                addressField.detail = "address_loading".normalize()
                addressField.bind()
                val latitude: Double = location.latitude
                val longitude: Double = location.longitude
                if (latitude != 0.0 && longitude != 0.0) {
                    val mapLocation = location
                    geocoder.reverseGeocode(
                        latitude = latitude,
                        longitude = longitude,
                        minAccuracy = mapLocation.id,
                        onSuccess = { address, contextId ->
                            addressField.detail = if (contextId != null && contextId == mapLocation.id) {
                                address
                            } else {
                                "-"
                            }
                            addressField.bind()
                        },
                        onError = { _: GeocodeError? ->
                            addressField.detail = "-"
                            addressField.bind()
                        },
                    )
                } else {
                    addressField.detail = "-"
                    addressField.bind()
                }
            } else {
                mapField.mapItem = null
                addressField.detail = "tool_no_coordinates".normalize()
                addressField.bind()
            }
        } else {
            mapField.mapItem = null
            addressField.detail = "tool_no_coordinates".normalize()
            addressField.bind()
        }
        mapField.bindMap()
    }

    /**
     * The current user gets the localized "me" suffix and the success colour. A null user shows
     * not_assigned in the not-editable colour.
     */
    fun bindResponsibleUser(user: MachineWithIds?) {
        if (user != null) {
            var name = user.name.orEmpty()
            if (isCurrentUser(user.id)) {
                name += " (" + "tool_user_me".normalize() + ")"
                responsibleUserField.editableColor = R.color.success_color
            } else {
                responsibleUserField.editableColor = null
            }
            responsibleUserField.value = name
        } else {
            responsibleUserField.value = "not_assigned".normalize()
            responsibleUserField.editableColor = R.color.info_value_text_view_not_editable_color
        }
        responsibleUserField.payload = user
        responsibleUserField.bind()
    }

    /**
     * Works on the toolLinks copy. Edit replaces the first link matching by isSameDrameVo and
     * does nothing if updatedDrameVo is null or no link matches. Delete removes only the first
     * match. The rows are then rebuilt and the listener is told.
     */
    fun onDrameVoResult(drameVoResultData: ToolLinkResultDataContainer) {
        // Any other action type changes nothing, but the rows are still rebuilt and the listener
        // still gets visitZone.
        when (drameVoResultData.drameVoActionType) {
            ToolLinkAction.add -> toolLinks.add(drameVoResultData.drameVo)
            ToolLinkAction.edit -> {
                val oldLink = drameVoResultData.drameVo
                val newLink = drameVoResultData.updatedDrameVo
                if (newLink != null) {
                    val index = toolLinks.indexOfFirst { it.isSameDrameVo(oldLink) }
                    if (index >= 0) {
                        toolLinks[index] = newLink
                    }
                }
            }

            ToolLinkAction.delete -> toolLinks.firstOrNull { it.isSameDrameVo(drameVoResultData.drameVo) }?.let {
                toolLinks.remove(it)
            }

            else -> {}
        }
        setToolLinks(toolLinks)
        listener?.visitZone(this)
    }

    override fun onPhotoChanged(item: PhotoItem, newValue: ParcelableImageItem?) {
        listener?.visitUnary(this)
    }

    /**
     * The secondary action passes the whole Link; the primary action below passes only its url.
     */
    override fun onSecondaryAction(item: ToolDetailsLinkItem, link: Link) {
        listener?.visitKey(this, link)
    }

    /**
     * Null photo edits are not forwarded.
     */
    override fun onPhotoEdit(item: PhotoItem, newValue: ParcelableImageItem?) {
        if (newValue != null) {
            listener?.visitXml(this, newValue)
        }
    }

    override fun onPrimaryAction(item: ToolDetailsLinkItem, link: Link) {
        val url = link.url
        if (url != null) {
            listener?.visitString(this, url)
        }
    }

    /**
     * Address, reported-by and last-communication clicks fall through with no action. A battery
     * click reaches the listener only for an active stored device.
     */
    override fun onDetailsItemClick(item: DetailsItem) {
        when {
            item == categoryField -> listener?.visitWith(this)
            item == responsibleUserField -> listener?.visitMethod(this)
            item == homeLocationField -> listener?.visitBreak(this)
            item == organisationField -> listener?.visitNew(this)
            item == batteryField && device != null && device!!.isActive() -> {
                listener?.visitIf(this, device!!)
            }
        }
    }

    /**
     * Items are matched by identity, so only these two specific buttons trigger callbacks.
     */
    override fun onActionClick(item: ActionButtonItem) {
        if (item === deleteButton) {
            listener?.visitBlock(this)
        }
        if (item === addDocumentLink) {
            listener?.visitJump(this)
        }
    }

    override fun onEnterPressed(item: EditTextItem) {}

    override fun onCheckedChanged(item: TableSwitchItem, isChecked: Boolean) {
        if (item === operationalSwitch) {
            listener?.visitDeclaration(this, isChecked)
        }
    }

    /**
     * The order matters: editable, device and links are set first, applyEditable runs after
     * setToolLinks, and buildItems runs last because it reads the payloads and switch state bound
     * here.
     */
    fun updateFromTool(
        links: List<Link>?,
        reportedBy: ReportedBy?,
        lastCommunication: Date?,
        device: TelvoRo?,
        company: Company2?,
        manufacturer: String?,
        model: String?,
        description: String?,
        category: Category?,
        responsibleUser: MachineWithIds?,
        status: OperationalState,
        message: String?,
        homeLocation: HomeLocation?,
        contactLocation: MapDrawableItem?,
        files: List<ParcelableImageItem>,
        isEditable: Boolean,
    ): List<ListItemModel> {
        editable = isEditable
        this.device = device
        // This is a separate mutable copy, so onDrameVoResult never changes the caller's list.
        // Null becomes an empty list.
        toolLinks = links?.toMutableList() ?: mutableListOf()
        // Only the first file is kept, so photos returns at most one item.
        photoViewModel.photo = files.firstOrNull()
        manufacturerField.text = manufacturer
        modelField.text = model
        descriptionField.text = description
        // The rows are built from the caller's list, while edits go to the toolLinks copy.
        setToolLinks(links)
        bindCategory(category)
        bindHomeLocation(homeLocation)
        bindResponsibleUser(responsibleUser)
        bindOrganisation(company)
        bindMapLocation(contactLocation)
        bindReportedBy(reportedBy)
        bindLastCommunication(lastCommunication)
        // Any status other than operational leaves the switch off, so operationalStatus later
        // reads back as outOfOrder.
        operationalSwitch.checked = status == OperationalState.operational
        operationalStatusField.text = message
        bindBattery(device)
        serialField.serialNumber = device?.beaconOrSerialText()
        applyEditable()
        return buildItems()
    }

    /**
     * This and the other getters return whatever was last bound to the row, including values set
     * after a picker result through the bind methods.
     */
    val organisation: Company2? get() = organisationField.payload as? Company2

    val photos: List<ParcelableImageItem> get() {
        val photoItem = photoViewModel.photo
        return if (photoItem != null) {
            listOf(photoItem)
        } else {
            emptyList()
        }
    }

    val manufacturer: String? get() = manufacturerField.text

    val model: String? get() = modelField.text

    val description: String? get() = descriptionField.text

    val responsibleUser: MachineWithIds? get() = responsibleUserField.payload as? MachineWithIds

    val category: Category? get() = categoryField.payload as? Category

    val homeLocation: HomeLocation? get() = homeLocationField.payload as? HomeLocation

    /**
     * Returns the working list itself, so it reflects every add, edit and delete from
     * onDrameVoResult.
     */
    fun getToolLinks(): List<Link> = toolLinks

    val operationalStatus: OperationalState get() = if (operationalSwitch.checked) {
        OperationalState.operational
    } else {
        OperationalState.outOfOrder
    }

    val operationalReason: String? get() = operationalStatusField.text

    /**
     * Built from the address row's payload, with its radius used as the accuracy. Returns null
     * when no location was bound or the stored payload is not a MapDrawableItem.
     */
    fun getAddressLocation(): GeoPoint? {
        val mapItem = addressField.payload as? MapDrawableItem
        return if (mapItem != null) {
            GeoPoint().apply {
                latitude = mapItem.latitude
                longitude = mapItem.longitude
                accuracy = mapItem.radius
            }
        } else {
            null
        }
    }

    fun onStart() {}

    fun onStop() {}

    fun clearDeleteState() {
        deleteButton.stopLoading()
    }

    /**
     * Clears the loading flag and rebinds the stored location, which starts the reverse geocoding
     * that showAddressLoading held back.
     */
    fun refreshAddress() {
        addressLoading = false
        val location = addressField.payload
        if (location is MapDrawableItem) {
            bindMapLocation(location)
        }
    }

    /**
     * Rebinds the reason field so its current text and enabled state are shown again.
     */
    fun refreshOperationalStatus() {
        operationalStatusField.bind()
    }
}
