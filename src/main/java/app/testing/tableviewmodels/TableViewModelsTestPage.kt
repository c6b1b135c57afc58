/*
 * Drives a developer test screen that shows one instance of each table row model so that their
 * look and callbacks can be checked by hand. Every row model is built once as a field with this
 * class as its listener, so row events come back to the overrides below, and most of those only
 * write a log line. loadSampleData fills the rows with sample values and then calls
 * applyDesignStyle, which sets the style label and calls refreshModelList to publish the ordered
 * row list through the inherited errorEvents. loadExpenses flips the inherited loadData flag and
 * republishes. Photo, gallery and map clicks become fileUpdates and locationUpdates events for the
 * hosting screen. The host sends results back through setMapLocation and supplies image pickers
 * through the attach methods.
 */
package app.testing.tableviewmodels

import android.text.InputType
import android.util.Log
import app.details.TableDetailsInfoItem
import app.i18n.normalize
import app.i18n.toUtc
import app.map.MapDrawableItem
import app.menu.MenuItemModel
import app.photo.ImagePicker
import app.photo2.PhotoActionListener
import app.photo2.PhotoItem
import selectlocation.SelectLocationInputDataContainer as SelectLocationInput
import selectlocation.SelectLocationOutputDataContainer as SelectLocationOutput
import app.table.details.AdvancedTextItem
import app.table.details.ItemClickListener
import app.table.radio.OnItemSelectedListener
import app.table.radio.RadioGroupAdapter
import app.table.radio.RadioGroupItem
import app.tableedit.EditTextItem
import app.tableedit.EditTextItemListener
import app.tableheader.ExpandableHeaderItem
import app.tableheader.HeaderClickListener
import app.tablecheck.CheckAdapter
import app.tablecheck.CheckListener
import tabledetails2.TableDetailsViewModel
import app.machines3.BatteryLevelResources
import app.machines3.ParcelableImageItem
import app.machines3.TagItem
import app.machines3.TripAssignmentList
import app.option.OptionAdapter
import app.option.OptionListener
import app.option.Side
import app.separator.LineSeparatorAdapter
import app.separator.SeparatorSize
import app.separator.TableSeparatorAdapter
import app.ui.cell.AdvancedCell
import app.ui.cell.CellClickListener
import app.ui.timeinterval.TimeIntervalDelegate
import app.ui.timeinterval.TimeIntervalListener
import app.util.SingleLiveEvent
import app.list.items.ListItemModel
import advancedinfo.AdvancedInfoAdapter
import actionbutton.ActionButtonType
import gallery.GalleryCallback
import gallery.GalleryController
import timeduration.TimeDurationItem
import timeduration.TimeDurationListener
import tableswitch.TableSwitchItem
import tableswitch.ToggleListener
import tablemap.TableMapCell
import tablemap.TableMapListener
import tabledetails.LineHeaderItem
import ui.actionbutton.ActionButtonItem
import ui.actionbutton.ActionListener
import ui.details.DetailsItem
import ui.details.DetailsItemListener
import app.ui.datefield.SummaryFieldListener as AllowanceSummaryListener
import app.ui.datefield.DisplayMode as DateDisplayMode
import app.ui.datefield.DateFormatType
import app.ui.datefield.SummaryFieldItem
import tabledescription.TableDescriptionItem
import app.ui.rounding.RoundingType
import com.tortevio.vallevel.R
import com.google.android.gms.maps.model.LatLng
import java.util.Date

/**
 * The class implements each row listener interface itself so that every row model below can take
 * it as its listener. The callbacks tell rows apart by reference identity against the fields, so
 * two rows of the same type must stay separate instances.
 */
internal class TableViewModelsTestPage: TableDetailsViewModel(),
    GalleryCallback,
    EditTextItemListener,
    ToggleListener,
    TimeIntervalListener,
    TableMapListener,
    ItemClickListener,
    PhotoActionListener,
    OptionListener,
    AllowanceSummaryListener,
    DetailsItemListener,
    TimeDurationListener,
    OnItemSelectedListener,
    CheckListener,
    ActionListener,
    HeaderClickListener,
    CellClickListener {
    /**
     * Emits a one-item TripAssignmentList when a photo is edited or a gallery file is opened, for
     * the hosting screen to observe.
     */
    val fileUpdates: SingleLiveEvent<TripAssignmentList> = SingleLiveEvent()
    /**
     * Emits the map cell's current marker data when the map cell is clicked, for the host to act
     * on; setMapLocation is the way back in.
     */
    val locationUpdates: SingleLiveEvent<SelectLocationInput?> = SingleLiveEvent()
    /**
     * Row models are created once and reused by every list rebuild, so state such as expansion,
     * loading flags and entered text survives refreshModelList.
     */
    private var blueHeaderVM: TableSeparatorAdapter = TableSeparatorAdapter()
    private var separatorVM: TableSeparatorAdapter = TableSeparatorAdapter()
    private var footerVM: LineSeparatorAdapter = LineSeparatorAdapter()
    private var descriptionVM: TableDescriptionItem = TableDescriptionItem()
    /**
     * Rows built with this receive their callbacks in the overrides below; the separators,
     * description, headers and info rows take no listener.
     */
    private var radioGroupVM: RadioGroupAdapter = RadioGroupAdapter(this)
    private var galleryVM: GalleryController = GalleryController(this)
    private var photoVM: PhotoItem = PhotoItem(this)
    private var editTextVM: EditTextItem = EditTextItem(this)
    /**
     * The extra true argument is the only construction difference from editTextVM; onTextChanged
     * tells the two apart by identity.
     */
    private var multilineEditTextVM: EditTextItem = EditTextItem(this, true)
    private var switchVM: TableSwitchItem = TableSwitchItem(this)
    private var switchDescriptionVM: TableSwitchItem = TableSwitchItem(this)
    private var timeIntervalVM: TimeIntervalDelegate = TimeIntervalDelegate(this)
    private var textViewVM: DetailsItem = DetailsItem(this)
    private var textViewLongValueVM: DetailsItem = DetailsItem(this)
    private var textViewLongTitleVM: DetailsItem = DetailsItem(this)
    private var textViewLongTitleCenterValueVM: DetailsItem = DetailsItem(this)
    private var longTextViewVM: DetailsItem = DetailsItem(this)
    private var longTextViewDescriptionVM: DetailsItem = DetailsItem(this)
    private var advancedCellVM: AdvancedCell = AdvancedCell(this)
    private var mapVM: TableMapCell = TableMapCell(this)
    private var textInputsHeaderVM: LineHeaderItem = LineHeaderItem()
    private var optionVM: OptionAdapter = OptionAdapter(this)
    private var dateWithTextVM: SummaryFieldItem = SummaryFieldItem(this)
    private var dateWithSwitchVM: SummaryFieldItem = SummaryFieldItem(this)
    private var timeDurationVM: TimeDurationItem = TimeDurationItem(this)
    private var checkVM: CheckAdapter = CheckAdapter(this)
    private var checkDescriptionVM: CheckAdapter = CheckAdapter(this)
    private var advancedTextViewVM: AdvancedTextItem = AdvancedTextItem(this)
    private var actionButtonVM: ActionButtonItem = ActionButtonItem(this)
    /**
     * The advanced info rows are listed on every rebuild; only info1VM through info5VM depend on
     * advancedToggleVM.
     */
    private var advancedInfoTitleVM: AdvancedInfoAdapter = AdvancedInfoAdapter()
    private var advancedInfo1VM: AdvancedInfoAdapter = AdvancedInfoAdapter()
    private var advancedInfo2VM: AdvancedInfoAdapter = AdvancedInfoAdapter()
    private var advancedInfo3VM: AdvancedInfoAdapter = AdvancedInfoAdapter()
    private var advancedToggleVM: ExpandableHeaderItem = ExpandableHeaderItem(this)
    private var bottomHeaderVM: TableSeparatorAdapter = TableSeparatorAdapter()
    private var topHeaderVM: TableSeparatorAdapter = TableSeparatorAdapter()
    /**
     * These five rows are added to the list only while advancedToggleVM is expanded.
     */
    private var info1VM = TableDetailsInfoItem()
    private var info2VM = TableDetailsInfoItem()
    private var info3VM = TableDetailsInfoItem()
    private var info4VM = TableDetailsInfoItem()
    private var info5VM = TableDetailsInfoItem()
    /**
     * A shared tag for every callback log line, so all output from this page can be filtered
     * together.
     */
    private val logTag: String = "TestTableViewModels"

    /**
     * Nothing to reload, because the page shows fixed sample data.
     */
    override fun onRefresh() {}

    /**
     * Flips loadData: null or false becomes true and true becomes false. Example: before any call
     * the value is null, so applyDesignStyle picks the advanced-design key; after the first call
     * it is true, so the default-design key is picked. applyDesignStyle then republishes the list.
     */
    override fun loadExpenses() {
        loadData.value = loadData.value != true
        applyDesignStyle()
    }

    override fun onHeaderClicked(viewModel: ExpandableHeaderItem) {
        // Toggling expansion alone does not change which rows are shown. The list must be rebuilt
        // so that refreshModelList adds or drops info1VM through info5VM, and advancedToggleVM is
        // the only expandable header created here.
        viewModel.setExpanded(!viewModel.isExpanded)
        refreshModelList()
    }

    override fun onCheckedChanged(viewModel: TableSwitchItem, checked: Boolean) {
        // Both switch rows share this callback, and it does not tell them apart.
        Log.i(logTag, "SwitchTVM DidUpdateSwitch")
    }

    override fun onTextChanged(viewModel: EditTextItem?, s: String?) {
        // Matches by reference, not by equality, so a null or unknown item matches no branch and
        // nothing is logged; a null text is logged as empty.
        when {
            viewModel === editTextVM -> Log.i(logTag,   "EditTextTVM DidUpdateText: ${s ?: ""}")
            viewModel === multilineEditTextVM -> Log.i(logTag,   "MultiLineEditTextTVM DidUpdateText: ${s ?: ""}")
        }
    }

    /**
     * Logged for either edit row without telling them apart.
     */
    override fun onEnterPressed(viewModel: EditTextItem) {
        Log.i(logTag, "EdiTextTVM DidClickKeyboardButton")
    }

    override fun onExpandedChanged(viewModel: SummaryFieldItem, checked: Boolean) {
         // As in onTextChanged, only the two date rows are matched, by identity.
         when {
             viewModel === dateWithTextVM -> Log.i(logTag,  "DateWithTextModeTVM DidUpdateSwitch")
             viewModel === dateWithSwitchVM -> Log.i(logTag,  "DateWithSwitchModeTVM DidUpdateSwitch")
         }
    }

    override fun onDateChanged(viewModel: SummaryFieldItem, date: Date?) {
        when {
            viewModel === dateWithTextVM -> Log.i(logTag,  "DateWithTextModeTVM DidUpdateDate")
            viewModel === dateWithSwitchVM -> Log.i(logTag,  "DateWithSwitchModeTVM DidUpdateDate")
        }
    }

    /**
     * timeDuration may be null, and then it is logged as the text null.
     */
    override fun onTimeDurationChanged(viewModel: TimeDurationItem, timeDuration: Int?) {
        Log.i(logTag,  "TimeDurationTVM DidUpdateTime: $timeDuration")
    }

    /**
     * Only checkVM and checkDescriptionVM are matched; any other CheckAdapter logs nothing.
     */
    override fun onCheckChanged(viewModel: CheckAdapter, checked: Boolean) {
        when {
            viewModel === checkVM -> Log.i(logTag,  "CheckTVM DidSelectCell")
            viewModel === checkDescriptionVM -> Log.i(logTag,  "CheckDescriptionTVM DidSelectCell")
        }
    }

    override fun onItemClick(viewModel: AdvancedTextItem) {
        Log.i(logTag, "AdvancedTextViewTVM DidSelectCell")
    }

    override fun onActionClick(viewModel: ActionButtonItem) {
        Log.i(logTag,   "ActionButtonTVM DidClickActionButton")
    }

    override fun onDetailsItemClick(viewModel: DetailsItem) {
        when {
            // Each clickable details row flips its own loading flag and rebinds only that row,
            // without rebuilding the list. A second click therefore turns the loading state off
            // again.
            viewModel === textViewVM -> {
                Log.i(logTag,   "TextViewTVM DidSelectCell")
                textViewVM.loading = !textViewVM.loading
                textViewVM.bind()
            }
            viewModel === textViewLongValueVM -> {
                Log.i(logTag,   "TextViewWithLongValueTVM DidSelectCell")
                textViewLongValueVM.loading =  !textViewLongValueVM.loading
                textViewLongValueVM.bind()
            }
            viewModel === textViewLongTitleVM -> {
                Log.i(logTag,   "TextViewWithLongTitleTVM DidSelectCell")
                textViewLongTitleVM.loading =  !textViewLongTitleVM.loading
                textViewLongTitleVM.bind()
            }
            viewModel === textViewLongTitleCenterValueVM -> {
                Log.i(logTag,   "TextViewWithLongTitleAndCenterValueTVM DidSelectCell")
                textViewLongTitleCenterValueVM.loading =  !textViewLongTitleCenterValueVM.loading
                textViewLongTitleCenterValueVM.bind()
            }
            viewModel === longTextViewVM -> {
                Log.i(logTag,   "LongTextViewTVM DidSelectCell")
                longTextViewVM.loading =  !longTextViewVM.loading
                longTextViewVM.bind()
            }
            viewModel === longTextViewDescriptionVM -> {
                Log.i(logTag,   "LongTextViewDescriptionTVM DidSelectCell")
                longTextViewDescriptionVM.loading =  !longTextViewDescriptionVM.loading
                longTextViewDescriptionVM.bind()
            }
        }
    }

    override fun onCellClicked(viewModel: AdvancedCell) {
        Log.i(logTag,   "AdvancedCellTVM DidSelectCell")
    }

    override fun onCellClick(viewModel: TableMapCell) {
        // A click on the map cell is forwarded to the host as a location request built from the
        // cell's current marker.
        updateLocation()
    }

    override fun onIntervalChanged(viewModel: TimeIntervalDelegate) {
        // Reads both dates back from the delegate at the time of the change.
        Log.i(logTag, "TimeIntervalTVM DidUpdateTimeInterval: startTime: ${viewModel.getStartDate()}; endTime: ${viewModel.getEndDate()}")
    }

    override fun onPhotoChanged(viewModel: PhotoItem, fileItem: ParcelableImageItem?) {
        Log.i(logTag,  "PhotoTVM DidUpdateFileItem")
    }

    override fun onPhotoEdit(viewModel: PhotoItem, fileItem: ParcelableImageItem?) {
        // A null file item emits nothing. Otherwise the item is both the only list entry and the
        // selected entry.
        if (fileItem != null) {
            val fileItemsList = TripAssignmentList()
            fileItemsList.items = listOf(fileItem)
            fileItemsList.selectedItem = fileItem
            fileUpdates.value = fileItemsList
        }
    }

    override fun onSideChanged(viewModel: OptionAdapter, state: Side) {
        Log.i(logTag, "OptionTVM DidUpdateState")
    }

    override fun onItemSelected(viewModel: RadioGroupAdapter, selectedItem: RadioGroupItem) {
        Log.i(logTag,   "RadioGroupTVM DidUpdateCurrentRadioGroupItem")
    }

    override fun onFilesChanged(viewModel: GalleryController, fileItemsList: List<ParcelableImageItem>) {
        Log.i(logTag,  "GalleryTVM DidUpdateFileItemsList")
    }

    override fun onFileOpened(viewModel: GalleryController, fileItem: ParcelableImageItem, fileItemsList: List<ParcelableImageItem>) {
        // Only the opened file is forwarded and the rest of fileItemsList is dropped, so the host
        // receives a one-item list, the same shape onPhotoEdit sends.
        val tripAssignmentList = TripAssignmentList()
        tripAssignmentList.items = listOf(fileItem)
        tripAssignmentList.selectedItem = fileItem
        fileUpdates.value = tripAssignmentList
    }

    /**
     * Builds the whole row list from scratch on each call from the same field instances, then
     * publishes it. The order here is the order that is published.
     */
    private fun refreshModelList() {
        val viewModels = mutableListOf<ListItemModel>()

        // This fixed block of 28 rows, from the blue header to the gallery, is added on every
        // rebuild.
        viewModels.addAll(
            listOf(
                blueHeaderVM,
                descriptionVM,
                separatorVM,
                footerVM,
                advancedTextViewVM,
                textViewVM,
                textViewLongValueVM,
                textViewLongTitleVM,
                textViewLongTitleCenterValueVM,
                longTextViewVM,
                longTextViewDescriptionVM,
                advancedCellVM,
                textInputsHeaderVM,
                editTextVM,
                multilineEditTextVM,
                photoVM,
                dateWithTextVM,
                dateWithSwitchVM,
                checkVM,
                checkDescriptionVM,
                optionVM,
                switchVM,
                switchDescriptionVM,
                mapVM,
                radioGroupVM,
                timeDurationVM,
                timeIntervalVM,
                galleryVM,
            )
        )

        // Advanced info cells
        viewModels.add(topHeaderVM)
        viewModels.add(advancedInfoTitleVM)
        viewModels.add(advancedInfo1VM)
        viewModels.add(advancedInfo2VM)
        viewModels.add(advancedInfo3VM)
        viewModels.add(advancedToggleVM)


        // Example: with advancedToggleVM expanded, as configureSampleModels leaves it, the list
        // holds 28 + 6 + 5 + 2 = 41 rows; when it is collapsed, the list holds 36.
        if(advancedToggleVM.isExpanded) {
            viewModels.addAll(
                listOf(
                    info1VM,
                    info2VM,
                    info3VM,
                    info4VM,
                    info5VM,
                )
            )
        }
        // The closing separator and the action button are added after the optional info rows, so
        // they stay last whether the header is expanded or not.
        viewModels.add(bottomHeaderVM)
        viewModels.add(actionButtonVM)

        // The rows are handed to the view through the inherited errorEvents.
        errorEvents.value = viewModels
    }

    private fun applyDesignStyle() {
        // A null value counts as not true here, so before any loadExpenses call the
        // advanced-design key is chosen.
        if (loadData.value == true) {
            optionItems.value = normalize("developer_test_tvms_apply_default_design")
        } else {
            optionItems.value = normalize("developer_test_tvms_apply_advanced_design")
        }
        // Rebuilds the list after the label changes, so that one call updates both.
        refreshModelList()
    }

    /**
     * Entry point for the host. It configures every sample row first, then sets the style label
     * and publishes the list. Reversing the two calls would publish rows before they hold sample
     * values.
     */
    fun loadSampleData() {
        configureSampleModels()
        applyDesignStyle()
    }

    /**
     * Writes fixed sample values into every row model. It publishes nothing itself, so a
     * refreshModelList call must follow for the values to reach the list.
     */
    private fun configureSampleModels() {
        descriptionVM.apply {
            description = "This is the test page representing all the Table View " +
                    "Models available in the project. By clicking on the action button you " +
                    "may change style of the page from Default to Advanced and vice versa."
            descriptionColor = R.color.success_color
            maxLines = 1
            showDivider = false
        }

        blueHeaderVM.apply {
            // Both separators above the sample rows start hidden.
            size = SeparatorSize.small
            visible = false
        }

        separatorVM.apply {
            size = SeparatorSize.small
            visible = false
        }

        advancedTextViewVM.apply {
            titleText = "AdvancedTextViewTVM title"
            valueText = "AdvancedTextViewTVM long description long description long description " +
                    "long description long description long description long description long " +
                    "description long description"
            iconResId = R.drawable.icon_attested
            clickable = true
            showDisclosure = true
        }

        textViewVM.apply {
            title = "TextViewTVM title"
            value = "Value"
            disclosureVisible = true
            clickable = true
        }

        textViewLongValueVM.apply {
            title = "TextViewTVM title"
            value = "Long value long value long value long value long value long value long value long value"
            disclosureVisible = true
            clickable = true
        }

        textViewLongTitleVM.apply {
            title = "TextViewTVM long title long title long title long title long title long title"
            value = "Value"
            disclosureVisible = true
            clickable = true
        }

        textViewLongTitleCenterValueVM.apply {
            title = "TextViewTVM long title long title long title long title long title long title"
            value = "Center value"
            centerVertically = true
            disclosureVisible = true
            clickable = true
        }

        longTextViewVM.apply {
            detail = "LongTextViewTVM long description long description long description long " +
                    "description long description long description"
            title = "LongTextViewTVM title"
            disclosureVisible = true
            clickable = true
        }

        longTextViewDescriptionVM.apply {
            detail = "LongDescriptionTextViewTVM long description long description long description" +
                    " long description long description long description long description long description" +
                    " long description"
            title = "LongDescriptionTextViewTVM title"
            value = "Long value long value"
            disclosureVisible = true
            clickable = true
        }

        val tag1 = TagItem(
            title = "TagItem1",
            titleColorId = R.color.primary_tag_text_color,
            backgroundColorId = R.color.primary_tag_background_color
        )

        val tag2 = TagItem(
            title = "TagItem2",
            titleColorId = R.color.secondary_tag_text_color,
            backgroundColorId = R.color.secondary_tag_background_color
        )

        val tag3 = TagItem(
            title = "TagItem3",
            titleColorId = R.color.Red,
            backgroundColorId = R.color.Blue,
        )

        advancedCellVM.apply {
            segments = listOf(tag1, tag2, tag3)
            titleText = "Title long title test long title test long title test"
            badgeText = "Value long value test long value test long value test"
            valueText = "Description long description test long description test long description test long description test"
            imageResId = R.drawable.icon_photo_placeholder
            // The same value 30 drives the battery icon, its colour and the caption, which
            // interpolates to the text 30%.
            iconResId = BatteryLevelResources.iconFor(30)
            captionText = "${30}%"
            captionColor = BatteryLevelResources.colorFor(30)
            showDisclosure = true
        }

        textInputsHeaderVM.apply {
            setText2("Text inputs")
            setShowDivider(true)
        }

        editTextVM.apply {
            label = "EditTextTVM title"
            // The bitwise OR of the two Android InputType flags requests numeric input with the
            // password variation, so the digits are masked.
            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
            enabled = true
        }

        multilineEditTextVM.apply {
            label = "MultilineEditTextTVM title"
            inputType = InputType.TYPE_CLASS_TEXT
            enabled = true
            // The multiline row takes plain text, capped at 300 characters.
            maxLength = 300
        }

        dateWithTextVM.apply {
            summary = "DateWithTextModeTVM title"
            datePattern = "dd/MM/yyyy, HH:mm"
            dateType = DateFormatType.dateAndTime
            displayMode = DateDisplayMode.dateDescription
            editable = true
            // Both date rows start at the current moment passed through toUtc. They differ only in
            // summary and displayMode.
            setDate(Date().toUtc())
        }

        dateWithSwitchVM.apply {
            summary = "DateWithSwitchModeTVM title"
            datePattern = "dd/MM/yyyy, HH:mm"
            dateType = DateFormatType.dateAndTime
            displayMode = DateDisplayMode.switchControl
            editable = true
            setDate(Date().toUtc())
        }

        checkVM.apply {
            title = "CheckTVM title"
            iconRes = R.drawable.icon_attested
        }

        checkDescriptionVM.apply {
            title = "CheckDescriptionTVM title"
            iconRes = R.drawable.icon_attested
            subtitle = "CheckDescriptionTVM Long description Long description Long description " +
                    "Long description Long description Long description Long description Long description"
        }


        optionVM.apply {
            primaryText = "Center text"
            toggleEnabled = true
            titleText = "Option 1"
            leftColorRes = R.color.success_color
            leftActionIconRes = R.drawable.icon_not_attested
            iconRes = R.drawable.icon_attested
            subtitleText = "Option 2"
            rightColorRes = R.color.error_color
            badgeRes = R.drawable.icon_not_attested
            rightActionIconRes = R.drawable.icon_attested
        }

        switchVM.apply {
            title = "SwitchTVM title"
        }

        switchDescriptionVM.apply {
            title = "SwitchDescriptionTVM title"
            subtitle = "SwitchDescriptionTVM Long description Long description Long description " +
                    "Long description Long description Long description Long description Long description"
        }

        // The arguments are longitude then latitude, matching the order of buildFaroLocation's
        // parameters; swapping them would move the marker.
        val faroLocation = buildFaroLocation(-0.5127956523237553, 38.21021539713386)


        mapVM.apply {
            mapItem = faroLocation
        }


        radioGroupVM.apply {
            setTitle("RadioGroupTVM title")
            // The third argument is each item's position, 0 and 1, and the first option starts
            // selected.
            val radioGroupOption1 = RadioGroupItem("Option 1", null, 0)
            val radioGroupOption2 = RadioGroupItem("Option 2", null, 1)
            items = listOf(radioGroupOption1, radioGroupOption2)
            setSelectedItem(radioGroupOption1)
        }

        timeDurationVM.apply {
            title = "TimeDurationTVM title"
            enabled = true
        }

        // Only the enabled state is set, so the interval starts without configured dates.
        timeIntervalVM.setEnabledState(true)

        actionButtonVM.apply {
            label = "ActionButtonTVM"
            // The button uses the destructive style, so that look can be checked.
            state = ActionButtonType.destructive
        }

        photoVM.apply {
            placeholderRes = R.drawable.placeholder_photo
            enabled2 = true
            fitToCard = true
        }

        galleryVM.apply {
            setTitle("GalleryTVM title")
            setEditable(true)
            setFiles(emptyList())
            // The gallery starts with no files and a limit of 5, and files can be added and
            // removed.
            setLimit(5)
            setRemovable(true)
        }

        advancedInfoTitleVM.apply {
            primaryText = "AdvancedInfoTitle"
            secondaryText = "Advanced info test value, advanced info test value, advanced info test value, " +
                    "advanced info test value, advanced info test value, advanced info test value, " +
                    "advanced info test value, advanced info test value, advanced info test value, " +
                    "advanced info test value"
        }

        advancedInfo1VM.apply {
            primaryText = "AdvancedInfo1LeftTitle"
            secondaryText = "AdvancedInfo1LeftValue"
            extraPrimaryText = "AdvancedInfo1RightTitle"
            extraSecondaryText = "AdvancedInfo1RightValue"
            // borderSide runs top, no and bottom across advancedInfo1VM to advancedInfo3VM, which
            // matches their order in refreshModelList.
            borderSide = RoundingType.top
        }

        advancedInfo2VM.apply {
            primaryText = "AdvancedInfo2LeftTitle"
            secondaryText = "AdvancedInfo2LeftValue"
            extraPrimaryText = "AdvancedInfo2RightTitle"
            // showExtraDashWhenEmpty is set on the row that leaves extraSecondaryText unset. In
            // the same way, advancedInfo3VM below sets showDashWhenEmpty and leaves secondaryText
            // unset.
            showExtraDashWhenEmpty = true
            borderSide = RoundingType.no
        }

        advancedInfo3VM.apply {
            primaryText = "AdvancedInfo3LeftTitle"
            extraPrimaryText = "AdvancedInfo3RightTitle"
            extraSecondaryText = "AdvancedInfo3RightValue"
            showDashWhenEmpty = true
            borderSide = RoundingType.bottom
        }

        advancedToggleVM.apply {
            setTitle(normalize("vehicle"))
            // The header starts expanded, so the first refreshModelList includes info1VM through
            // info5VM.
            setExpanded(true)
        }

        bottomHeaderVM.apply {
            size = SeparatorSize.extraSmall
        }

        topHeaderVM.apply {
            size = SeparatorSize.small
        }

        info1VM.apply {
            titleText = "Info1Title long title long title"
            valueText = "Info1Value long value long value long value"
            showPlaceholder = true
            // The info rows alternate useSecondaryStyle between true and false, and only info5VM,
            // the last of them, adds a bottom margin.
            useSecondaryStyle = true
        }

        info2VM.apply {
            titleText = "Info2Title long title long title"
            valueText = "Info2Value long value long value long value"
            showPlaceholder = true
            useSecondaryStyle = false
        }

        info3VM.apply {
            titleText = "Info3Title long title long title"
            valueText = "Info3Value long value long value long value"
            showPlaceholder = true
            useSecondaryStyle = true
        }

        info4VM.apply {
            titleText = "Info4Title long title long title"
            valueText = "Info4Value long value long value long value"
            showPlaceholder = true
            useSecondaryStyle = false
        }

        info5VM.apply {
            titleText = "Info5Title long title long title"
            valueText = "Info5Value long value long value long value"
            showPlaceholder = true
            useSecondaryStyle = true
            hasAdditionalBottomMargin = true
        }
    }

    /**
     * Hands the host's picker to the photo row; nothing else in this class sets it.
     */
    fun attachPhotoPicker(imagePickerManager: ImagePicker) {
        photoVM.setPhotoSource(imagePickerManager)
    }

    /**
     * Hands the host's picker to the gallery row, in the same way as attachPhotoPicker.
     */
    fun attachGalleryPicker(imagePickerManager: ImagePicker) {
        galleryVM.setPhotoPicker(imagePickerManager)
    }

    fun setMapLocation(data: SelectLocationOutput?) {
        // Null data, null coordinates or a missing coordinate leave the map unchanged. Otherwise
        // the marker is rebuilt with the fixed title and icon, and bindMap redraws the map cell.
        val position = data?.coordinates
        val longitude = position?.longitude
        val latitude = data?.coordinates?.latitude
        if(longitude != null && latitude != null) {
            val location = buildFaroLocation(longitude, latitude)
            mapVM.mapItem = location
            mapVM.bindMap()
        }
    }

    /**
     * Copies the value into mapVM.zoom and calls updateMap; remainingSeconds is not used anywhere
     * else in this class.
     */
    fun setTimeDurationRemaining(remainingSeconds: Int){
        mapVM.zoom = remainingSeconds
        mapVM.updateMap()
    }

    /**
     * Wraps the coordinates in a MenuItemModel, returned as a MapDrawableItem. The title is fixed
     * and the second text is empty, so every marker built here has the same label and icon
     * whatever the coordinates.
     */
    private fun buildFaroLocation(longitude: Double, latitude: Double): MapDrawableItem {
        return MenuItemModel(
            0,
            longitude,
            latitude,
            "Faro del Cabo de Sta. Pola",
            "",
            R.drawable.icon_attested
        )
    }

    private fun updateLocation() {
        val mapItem = mapVM.mapItem
        // LatLng takes latitude first, the reverse of buildFaroLocation's order. With no map item
        // the coordinates are null.
        val coordinates = if (mapItem != null) LatLng(mapItem.latitude, mapItem.longitude) else null

        // markerImageId and address come from the map item and are null without one; the marker
        // title is always the same fixed text.
        locationUpdates.value = SelectLocationInput(
            markerTitle = "Faro del Cabo de Sta. Pola",
            coordinates = coordinates,
            markerImageId = mapItem?.iconRes,
            address = mapItem?.title
        )
    }
}
