/*
 * Drives an admin form for creating a user in a company, built as a list of row models that is
 * published through errorEvents. A yes/no toggle chooses between a driver with login (email plus
 * module checkboxes) and a plain driver (names plus an optional email), and each switch rebuilds
 * the row list. The company's modules are fetched and kept as StatusHolder entries, and the
 * checkbox rows write into those entries directly, so submission reads the selection from that
 * list. Submitting validates the input per role, sends a create request, logs an analytics event
 * for every returned status, and reports the outcome through one-shot events. setCompany should
 * come before loadCreateUserScreen, which reads the company id and name.
 */
package app.createuseradmin

import app.analytics.AnalyticsApi
import android.text.InputType
import api.error.ApiErrorCode
import app.api.repository.ApiRepository
import app.fleet2.ApplicationModule
import app.fleet2.Company2
import app.fleet2.MenuItem2
import app.fleet2.RegisterResult
import app.fleet2.UserRole
import app.i18n.EmailValidator
import app.i18n.normalize
import app.list.items.ListItemModel
import app.machines3.StatusHolder
import app.mapping.toIconRes
import app.mapping.toTitle
import app.mapping.toMenuItem
import app.model.HighlightedText
import app.option.OptionAdapter
import app.option.OptionListener
import app.option.Side
import app.separator.SeparatorSize
import app.separator.TableSeparatorAdapter
import app.tablecheck.CheckAdapter
import app.tablecheck.CheckListener
import app.tableedit.EditTextItem
import app.tableedit.EditTextItemListener
import app.trip.TripApi
import app.util.SingleLiveEvent
import com.tortevio.vallevel.R
import com.tortevio.unified.api.errorshandling.ApiException
import org.koin.core.component.inject
import io.reactivex.disposables.Disposable
import tabledetails2.TableDetailsViewModel
import vo.TextItemModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Implements the listener interfaces for its own rows: the email and name inputs, the yes/no
 * toggle and each module checkbox are given this as their listener, so edits come back here.
 */
internal class CreateUserViewModel : TableDetailsViewModel(), EditTextItemListener, OptionListener, CheckListener {
    /**
     * Resolved lazily through Koin: createEntry sends the creation request and getItems returns
     * the company's modules.
     */
    private val createUserRepository by inject<TripApi>()
    private val modulesRepository by inject<ApiRepository>()

    /**
     * driverWithLoginResult carries the new login's email and fullNameResult the joined name of a
     * plain driver, while the Void events carry no payload and only signal a failed check or a
     * server status.
     */
    private val driverWithLoginResult = SingleLiveEvent<String>()
    private val fullNameResult = SingleLiveEvent<String>()
    private val userAlreadyExistsEvent = SingleLiveEvent<Void>()
    private val noAccessEvent = SingleLiveEvent<Void>()
    private val invalidEmailEvent = SingleLiveEvent<Void>()
    private val emptyEmailEvent = SingleLiveEvent<Void>()
    private val invalidEmailFormatEvent = SingleLiveEvent<Void>()
    private val missingNameEvent = SingleLiveEvent<Void>()
    private val noModulesEvent = SingleLiveEvent<Void>()
    private val userEmail = SingleLiveEvent<String>()
    private val userName = SingleLiveEvent<String>()
    /**
     * Row models are reused across rebuilds, and refreshItems only reorders these same instances,
     * so typed text and labels persist when the user type changes.
     */
    private val companyHeader = TextItemModel()
    private val companySection = TableSeparatorAdapter()
    private val userTypeQuestion = TextItemModel()
    /**
     * Yes/no toggle for the user type question; onSideChanged maps its left (yes) side to
     * driverWithLogin.
     */
    private val confirmDialog = OptionAdapter(this)
    private val userTypeDescription = TextItemModel()
    private val userDataSection = TableSeparatorAdapter()
    private val emailInput = EditTextItem(this)
    private val firstNameInput = EditTextItem(this)
    private val lastNameInput = EditTextItem(this)
    private val userDataDescription = TextItemModel()
    private val modulesQuestion = TextItemModel()
    private val modulesSection = TableSeparatorAdapter()
    private val analyticsTracker by inject<AnalyticsApi>()
    /**
     * Defaults to driverWithLogin, so the first build shows the email and module rows.
     */
    private var userType = UserRole.driverWithLogin
    /**
     * Shared selection state: handleModulesLoaded fills it, refreshItems builds one checkbox per
     * entry, onCheckChanged writes into entries, and submitCreateUser reads the enabled ones.
     */
    private var moduleItems: MutableList<StatusHolder> = ArrayList()
    private var company = Company2()
    /**
     * Kept so that a repeated submit or load cancels the earlier subscription, and so that
     * onCleared can dispose both.
     */
    private var createUserDisposable: Disposable? = null
    private var modulesDisposable: Disposable? = null

    fun getUserAlreadyExistsEvent(): SingleLiveEvent<Void> = userAlreadyExistsEvent

    fun getNoAccessEvent(): SingleLiveEvent<Void> = noAccessEvent

    fun getInvalidEmailEvent(): SingleLiveEvent<Void> = invalidEmailEvent

    fun getUserEmail(): SingleLiveEvent<String> = userEmail

    /**
     * Null becomes a default Company2. Call this before loadCreateUserScreen, which reads the id
     * and name.
     */
    fun setCompany(company: Company2?) {
        this.company = company ?: Company2()
    }

    fun setUserEmail(userEmail: String) {
        this.userEmail.value = userEmail
    }

    fun setUserName(userName: String) {
        this.userName.value = userName
    }

    fun getUserName(): SingleLiveEvent<String> = userName

    /**
     * Sets the screen state and configures the rows. It then builds the list once without modules
     * and starts the module fetch, whose result rebuilds the list with checkboxes.
     */
    fun loadCreateUserScreen() {
        optionChecked.value = normalize("create_account")
        optionItems.value = normalize("create_account")
        loadData.value = true
        setUpFormFields()
        updateForUserType()
        loadModules(company.companyId)
    }

    // setUpFormFields
    private fun setUpFormFields() {
        // Holds only static configuration such as labels, keyboard types and colors; texts that
        // depend on the company or the user type are set in updateForUserType.
        firstNameInput.label = normalize("create_account_user_first_name")
        firstNameInput.inputType = InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or InputType.TYPE_TEXT_VARIATION_PERSON_NAME
        firstNameInput.enabled = true
        lastNameInput.label = normalize("create_account_user_last_name")
        lastNameInput.inputType = InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or InputType.TYPE_TEXT_VARIATION_PERSON_NAME
        lastNameInput.enabled = true
        emailInput.label = normalize("create_account_user_email")
        emailInput.inputType = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        emailInput.enabled = true
        // The left side reads yes in the success color and the right side reads no in the error
        // color; onSideChanged relies on this left/right pairing.
        confirmDialog.leftColorRes = R.color.success_color
        confirmDialog.titleText = normalize("alert_dialog_yes")
        confirmDialog.rightColorRes = R.color.error_color
        confirmDialog.subtitleText = normalize("alert_dialog_no")
        confirmDialog.toggleEnabled = true
        userDataDescription.setLines(1)
        userDataDescription.setColorRes(R.color.Black)
        companyHeader.setLines(1)
        userTypeQuestion.setText(normalize("create_account_user_type_question"))
        userTypeQuestion.setLines(1)
        userTypeQuestion.setColorRes(R.color.Black)
        userTypeDescription.setLines(1)
        modulesQuestion.setText(normalize("create_account_select_modules"))
        modulesQuestion.setLines(1)
        modulesQuestion.setColorRes(R.color.Black)
        companySection.size = SeparatorSize.small
        userDataSection.size = SeparatorSize.small
        modulesSection.size = SeparatorSize.small
    }

    fun clearEmailInput() {
        emailInput.text = null
    }

    fun clearFirstNameInput() {
        firstNameInput.text = null
    }

    fun resetEmailInput() {
        emailInput.text = null
    }

    fun getEmptyEmailEvent(): SingleLiveEvent<Void> = emptyEmailEvent

    fun getNoModulesEvent(): SingleLiveEvent<Void> = noModulesEvent

    fun getMissingNameEvent(): SingleLiveEvent<Void> = missingNameEvent

    fun getInvalidEmailFormatEvent(): SingleLiveEvent<Void> = invalidEmailFormatEvent

    fun getFullNameResult(): SingleLiveEvent<String> = fullNameResult

    fun getDriverWithLoginResult(): SingleLiveEvent<String> = driverWithLoginResult

    override fun onRefresh() {
        // not supported
    }

    /**
     * This override is the submit trigger: it validates and sends the form.
     */
    override fun loadExpenses() {
        submitCreateUser()
    }

    /**
     * Enter in any input does the same buttonVisible update as a toggle change or a submit, but
     * does not submit.
     */
    override fun onEnterPressed(viewModel: EditTextItem) {
        buttonVisible.clearValue()
    }

    override fun onTextChanged(item: EditTextItem?, text: String?) {
        // not supported
    }

    /**
     * Left (yes) selects driverWithLogin and any other side selects driver; the descriptions and
     * the row set are then rebuilt for that role.
     */
    override fun onSideChanged(viewModel: OptionAdapter, side: Side) {
        buttonVisible.clearValue()
        userType = if (side == Side.left) {
            UserRole.driverWithLogin
        } else {
            UserRole.driver
        }
        updateForUserType()
    }

    // updateForUserType
    private fun updateForUserType() {
        // A null company name becomes an empty string for both the formatted header and its
        // highlight chip.
        val companyName = company.name
        val safeCompanyName = companyName ?: ""
        val headerText = String.format(normalize("create_account_company_header"), safeCompanyName)
        companyHeader.setText(headerText)
        companyHeader.setChips(listOf(HighlightedText(safeCompanyName, R.color.primary_color, true)))
        // The email hint is cleared for login drivers, where an email is required, and reads
        // optional for plain drivers, matching validateInput.
        if (userType == UserRole.driverWithLogin) {
            userTypeDescription.setText(normalize("create_account_user_type_description_driver_with_login"))
            userTypeDescription.setColorRes(R.color.success_color)
            userDataDescription.setText(normalize("create_account_user_data_description_driver_with_login"))
            emailInput.hint = null
        } else {
            userTypeDescription.setText(normalize("create_account_user_type_description_driver"))
            userTypeDescription.setColorRes(R.color.error_color)
            userDataDescription.setText(normalize("create_account_user_data_description_driver"))
            emailInput.hint = normalize("optional")
        }
        refreshItems()
    }

    // refreshItems
    private fun refreshItems() {
        // Seven rows are always present. A login driver adds email, a separator, the module
        // question and one checkbox per module, while a plain driver adds first name, last name
        // and email; with two modules that is 12 rows versus 10.
        val refreshedItems = mutableListOf<ListItemModel>(
            companyHeader,
            companySection,
            userTypeQuestion,
            confirmDialog,
            userTypeDescription,
            userDataSection,
            userDataDescription
        )
        if (userType == UserRole.driverWithLogin) {
            refreshedItems.add(emailInput)
            refreshedItems.add(modulesSection)
            refreshedItems.add(modulesQuestion)
            for (holder in moduleItems) {
                // A fresh CheckAdapter is created on each rebuild, and checked comes from the
                // holder, so ticks survive switching the role away and back.
                val menuItem = holder.status.toMenuItem()
                val moduleAdapter = CheckAdapter(this)
                // The holder is attached as payload so that onCheckChanged can update it without a
                // lookup.
                moduleAdapter.payload = holder
                moduleAdapter.iconRes = menuItem.toIconRes()
                moduleAdapter.title = menuItem.toTitle()
                moduleAdapter.subtitle = getModuleDescription(menuItem)
                moduleAdapter.checked = holder.enabled
                refreshedItems.add(moduleAdapter)
            }
        } else {
            refreshedItems.add(firstNameInput)
            refreshedItems.add(lastNameInput)
            refreshedItems.add(emailInput)
        }
        // Publishes the whole row list at once; each rebuild replaces the list rather than
        // patching rows.
        errorEvents.value = refreshedItems
    }

    // getModuleDescription
    private fun getModuleDescription(item: MenuItem2): String? {
        // Only myCar and myTrips get subtitles and any other item gets null; handleModulesLoaded
        // keeps just these two, so every shown checkbox has one.
        return when (item) {
            MenuItem2.myCar -> normalize("create_account_module_description_my_car")
            MenuItem2.myTrips -> normalize("create_account_module_description_my_trips")
            else -> null
        }
    }

    // onCheckChanged
    override fun onCheckChanged(viewModel: CheckAdapter, checked: Boolean) {
        (viewModel.payload as? StatusHolder)?.enabled = checked
    }

    // submitCreateUser
    private fun submitCreateUser() {
        // Reads the raw texts and collects the checked modules from moduleItems, whichever rows
        // are currently visible.
        buttonVisible.clearValue()
        var firstName = firstNameInput.text
        var lastName = lastNameInput.text
        val email = emailInput.text
        var selectedModules = mutableListOf<ApplicationModule>()
        for (holder in moduleItems) {
            if (holder.enabled) {
                selectedModules.add(holder.status)
            }
        }
        // Nulls are validated as empty strings, but the original nullable email is what gets sent.
        if (!validateInput(email ?: "", firstName ?: "", lastName ?: "", selectedModules)) {
            return
        }
        // Strips fields the other role does not use: a login driver is sent without names even if
        // the hidden name inputs still hold text, and a plain driver is sent without modules.
        if (userType == UserRole.driverWithLogin) {
            firstName = null
            lastName = null
        } else {
            selectedModules = mutableListOf()
        }
        createUser(company.companyId, userType, selectedModules, firstName, lastName, email)
    }

    // validateInput
    private fun validateInput(email: String, firstName: String, lastName: String, modules: List<ApplicationModule>): Boolean {
        // Stops at the first failing check, so one submit raises at most one event. A login driver
        // needs a non-empty, well-formed email and at least one module. A plain driver needs a
        // first or last name, and the email is optional but checked if given; for example, the
        // name Ann with an empty email passes.
        if (userType == UserRole.driverWithLogin) {
            if (email.isEmpty()) {
                emptyEmailEvent.clearValue()
                return false
            }
            if (!EmailValidator.isValid(email)) {
                invalidEmailFormatEvent.clearValue()
                return false
            }
            if (modules.isEmpty()) {
                noModulesEvent.clearValue()
                return false
            }
        } else {
            if (firstName.isEmpty() && lastName.isEmpty()) {
                missingNameEvent.clearValue()
                return false
            }
            if (email.isNotEmpty() && !EmailValidator.isValid(email)) {
                invalidEmailFormatEvent.clearValue()
                return false
            }
        }
        return true
    }

    // createUser
    private fun createUser(
        companyId: Int,
        userType: UserRole,
        modules: List<ApplicationModule>,
        firstName: String?,
        lastName: String?,
        email: String?
    ) {
        // Disposing the previous request first means a double submit only delivers the latest
        // response.
        createUserDisposable?.dispose()
        // Runs on the IO scheduler and delivers on the Android main thread, where the handlers set
        // observable values; loading goes true on subscribe and is reset in both handlers.
        createUserDisposable = createUserRepository
            .createEntry(companyId, userType, modules, firstName, lastName, email)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { loading.value = true }
            .subscribe(
                { status -> handleCreateUserStatus(status, userType, firstName, lastName, email, modules) },
                { error -> handleCreateUserError(error) }
            )
    }

    // handleCreateUserStatus
    private fun handleCreateUserStatus(
        status: RegisterResult,
        userType: UserRole,
        firstName: String?,
        lastName: String?,
        email: String?,
        modules: List<ApplicationModule>
    ) {
        // Every returned status is logged to analytics before branching, but request errors that
        // reach handleCreateUserError are not.
        loading.value = false
        trackCreateUserEvent(userType, modules, status)
        when (status) {
            RegisterResult.success -> postCreatedUserName(userType, firstName, lastName, email)
            RegisterResult.userAlreadyExists -> userAlreadyExistsEvent.clearValue()
            RegisterResult.invalidEmail -> invalidEmailEvent.clearValue()
            RegisterResult.noAccess -> noAccessEvent.clearValue()
            // failed and unspecified are reported through the same emptyVisible channel as request
            // errors, wrapped as an unknown-error ApiException.
            RegisterResult.failed, RegisterResult.unspecified -> emptyVisible.value = ApiException(null, ApiErrorCode.UNKNOWN_ERROR)
            else -> {}
        }
    }

    // handleCreateUserError
    private fun handleCreateUserError(error: Throwable) {
        // Clears the loading state that doOnSubscribe set and passes the throwable on unchanged.
        loading.value = false
        emptyVisible.value = error
    }

    // postCreatedUserName
    private fun postCreatedUserName(userType: UserRole, firstName: String?, lastName: String?, email: String?) {
        // Login drivers are reported by email, with a null email becoming an empty string.
        if (userType == UserRole.driverWithLogin) {
            driverWithLoginResult.value = email ?: ""
            return
        }
        // Skips null or empty parts so that no stray space appears: Ann and Lee give Ann Lee, and
        // Ann with an empty last name gives Ann.
        val parts = mutableListOf<String>()
        if (!firstName.isNullOrEmpty()) {
            parts.add(firstName)
        }
        if (!lastName.isNullOrEmpty()) {
            parts.add(lastName)
        }
        val fullName = parts.joinToString(" ")
        fullNameResult.value = fullName
    }

    // trackCreateUserEvent
    private fun trackCreateUserEvent(userType: UserRole, modules: List<ApplicationModule>, status: RegisterResult) {
        // Both when expressions are used as values, so each must cover every enum constant;
        // analytics receives these fixed names, not the enum names.
        val typeValue = when (userType) {
            UserRole.unspecified -> "Unspecified"
            UserRole.user -> "User"
            UserRole.driver -> "Driver"
            UserRole.driverWithLogin -> "DriverWithLogin"
            UserRole.notificationUserWithNoLogin -> "NotificationUser"
        }
        val statusValue = when (status) {
            RegisterResult.success -> "Success"
            RegisterResult.userAlreadyExists -> "UserAlreadyExists"
            RegisterResult.invalidEmail -> "InvalidEmail"
            RegisterResult.noAccess -> "NoAccess"
            RegisterResult.failed -> "Failed"
            RegisterResult.unspecified -> "Unspecified"
        }
        // Titles come from the modules actually sent, so a plain driver logs an empty module list;
        // empty titles are dropped.
        val moduleNames = mutableListOf<String>()
        for (module in modules) {
            val title = module.toMenuItem().toTitle()
            if (title.isNotEmpty()) {
                moduleNames.add(title.toString())
            }
        }
        val event = CreateUserEvent(typeValue, statusValue, moduleNames)
        analyticsTracker.logEvent("CreateUserByAdmin", event)
    }

    // loadModules
    private fun loadModules(companyId: Int) {
        // Cancels an earlier fetch. onStart is true while the fetch runs and is reset in doFinally
        // on success, error or disposal.
        modulesDisposable?.dispose()
        modulesDisposable = modulesRepository
            .getItems(companyId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onStart.value = true }
            .doFinally { onStart.value = false }
            .subscribe(
                { modulesList -> handleModulesLoaded(modulesList) },
                { error -> handleModulesError(error) }
            )
    }

    // handleModulesLoaded
    private fun handleModulesLoaded(modules: List<ApplicationModule>) {
        // Replaces the list rather than merging, so a reload drops earlier ticks; only myCar and
        // myTrips become checkboxes, and other modules are ignored.
        moduleItems = mutableListOf()
        for (module in modules) {
            if (module == ApplicationModule.myCar || module == ApplicationModule.myTrips) {
                val holder = StatusHolder()
                holder.status = module
                moduleItems.add(holder)
            }
        }
        // Rebuilds even when the current user type hides module rows, so the list is already
        // current for a later switch.
        refreshItems()
    }

    // handleModulesError
    private fun handleModulesError(error: Throwable) {
        // The module list stays as it was, and the error goes to the same emptyVisible channel as
        // creation errors.
        emptyVisible.value = error
    }

    // onCleared
    override fun onCleared() {
        // Disposes both pending requests so that no callback writes to this view model after it is
        // cleared.
        super.onCleared()
        createUserDisposable?.dispose()
        modulesDisposable?.dispose()
    }
}
