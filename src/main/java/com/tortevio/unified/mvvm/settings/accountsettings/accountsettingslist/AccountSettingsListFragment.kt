/*
 * Shows the account settings table inherited from TableDetailsFragment and turns each one-shot
 * event from the view model into a dialog, a screen launch or navigation, sending the user's
 * choice back through view model calls. onViewCreated sets up the toolbar, builds the
 * change-password form once, registers every observer and only then asks the view model to load
 * account info. The one form view is reused by every change-password dialog, so text the user
 * typed stays in place when an error reopens it. Dialog helpers and the navigation view model are
 * resolved lazily, on first use.
 */
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)
package com.tortevio.unified.mvvm.settings.accountsettings.accountsettingslist

import android.app.AlertDialog
import android.os.Bundle
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.ViewManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import app.account.dialogs.AccountDialogs
import app.errorhandling.ErrorHandler
import i18n.normalize
import app.util.AppSettings
import app.util.KeyboardUtils
import account.settings.AccountSettingsViewModel
import app.settings.AccountSettingsViewModel as NavigationViewModel
import com.tortevio.vallevel.R
import com.tortevio.unified.ViewIds
import com.tortevio.unified.mvvm.common.tabledetails.TableDetailsFragment
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import terms.TermsLauncher
import terms.TermsType

class AccountSettingsListFragment : TableDetailsFragment<AccountSettingsViewModel>(AccountSettingsViewModel::class) {

    /**
     * Resolved from the Koin scope on first access, which happens only when an observer fires,
     * after the fragment is attached.
     */
    private val accountActions by lazy<AccountDialogs> {
        getKoinScope().get()
    }
    private val settingsRepository by lazy<ErrorHandler> {
        getKoinScope().get()
    }
    /**
     * Scoped to the host activity, so signalRefresh reaches the same instance that other screens
     * of that activity get this way.
     */
    private val navigationViewModel by activityViewModel<NavigationViewModel>()

    /**
     * Inflated once, with no parent, and shared by every dialog that showChangePasswordDialog
     * builds.
     */
    private lateinit var changePasswordView: View
    /**
     * Holds the most recently shown dialog so the keyboard action can close it. It stays null
     * until the first dialog is shown, which the safe call allows for.
     */
    private var changePasswordDialog: AlertDialog? = null

    /**
     * Returns true for every item, so each menu item counts as handled even though only home has
     * an action.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                activity?.onBackPressed()
            }
        }
        return true
    }

    /**
     * The order matters: the form must exist before an observer can show it, and observers are
     * registered before loading starts.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(view.findViewById<Toolbar>(ViewIds.toolbar))
        setHasOptionsMenu(true)
        enableHomeButton()

        initChangePasswordView()

        observeViewModel()

        viewModel.loadAccountInfo()
    }

    private fun initChangePasswordView() {
        // A null root means the view has no parent until a dialog adopts it.
        changePasswordView = layoutInflater.inflate(R.layout.change_password_layout, null)
        changePasswordView.findViewById<TextView>(ViewIds.changePasswordTitle).text = normalize("change_password")
        changePasswordView.findViewById<EditText>(ViewIds.oldPasswordInput).hint = normalize("old_password")
        changePasswordView.findViewById<EditText>(ViewIds.newPasswordInput).hint = normalize("new_password")
        changePasswordView.findViewById<EditText>(ViewIds.repeatNewPasswordInput).hint = normalize("repeat_new_password")
        // Submits when the soft keyboard sends GO, or when a hardware Enter key goes down. The
        // matching Enter key-up has a non-down action and returns false.
        changePasswordView.findViewById<EditText>(ViewIds.repeatNewPasswordInput).setOnEditorActionListener { _, i, keyEvent ->
            if (i == EditorInfo.IME_ACTION_GO ||
                keyEvent != null && keyEvent.action == KeyEvent.ACTION_DOWN && keyEvent.keyCode == KeyEvent.KEYCODE_ENTER
            ) {
                // Closing the dialog first makes this keyboard path match the positive button,
                // which closes the dialog by itself.
                changePasswordDialog?.dismiss()
                viewModel.changePasswordWith(
                    changePasswordView.findViewById<EditText>(ViewIds.oldPasswordInput).text.toString(),
                    changePasswordView.findViewById<EditText>(ViewIds.newPasswordInput).text.toString(),
                    changePasswordView.findViewById<EditText>(ViewIds.repeatNewPasswordInput).text.toString()
                )
                true
            } else {
                false
            }
        }
    }

    /**
     * A change-password click passes true for an empty form. The error retries pass false, keeping
     * the three fields as they were.
     */
    private fun showChangePasswordDialog(clear: Boolean) {
        if (clear) {
            changePasswordView.findViewById<EditText>(ViewIds.oldPasswordInput).setText("")
            changePasswordView.findViewById<EditText>(ViewIds.newPasswordInput).setText("")
            changePasswordView.findViewById<EditText>(ViewIds.repeatNewPasswordInput).setText("")
        }
        (changePasswordView.parent as? ViewManager)?.removeView(changePasswordView)
        val builder = AlertDialog.Builder(requireContext())
        // Every call builds a new dialog and replaces the stored reference with it.
        changePasswordDialog = builder.setView(changePasswordView)
            .setPositiveButton(normalize("change_password")) { _, _ ->
                viewModel.changePasswordWith(
                    changePasswordView.findViewById<EditText>(ViewIds.oldPasswordInput).text.toString(),
                    changePasswordView.findViewById<EditText>(ViewIds.newPasswordInput).text.toString(),
                    changePasswordView.findViewById<EditText>(ViewIds.repeatNewPasswordInput).text.toString()
                )
            }
            .setNegativeButton(normalize("alert_dialog_cancel")) { _, _ ->
            }
            .show()
    }


    private fun observeViewModel() {
        // Null values are skipped. Each non-null value is handed to the adapter's updateItems with
        // the true flag.
        viewModel.errorEvents.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                tableDetailsAdapter.updateItems(it, true)
            }
        })

        viewModel.getChangePasswordClick().observe(viewLifecycleOwner, Observer {
            showChangePasswordDialog(true)
        })

        viewModel.getDeleteAccountClick().observe(viewLifecycleOwner, Observer {
            accountActions.showDeleteAccountConfirm(requireContext(), {
                viewModel.onDeleteAccountClicked()
            }, null)
        })

        viewModel.getDeleteAccountConfirmClick().observe(viewLifecycleOwner, Observer {
            // The value that the confirmation dialog passes to its callback is forwarded unchanged
            // to confirmDeleteAccount.
            accountActions.showDeleteAccountConfirmationDialog(requireContext(), normalize("delete_account_confirmation_code"), {
                viewModel.confirmDeleteAccount(it)
            })
        })

        viewModel.getDeleteAccountInvalidCode().observe(viewLifecycleOwner, Observer {
            accountActions.showDeleteAccountIncorrectCodeError(requireContext(), null)
        })

        viewModel.getProcessingPersonalData().observe(viewLifecycleOwner, Observer {
            // The first callback goes to onLogoutClicked, the second to openReadMore, and there is
            // no third handler.
            accountActions.showUndoApprovalDialog(requireContext(), {
                viewModel.onLogoutClicked()
            }, {
                viewModel.openReadMore()
            }, null)
        })

        viewModel.getLogoutClick().observe(viewLifecycleOwner, Observer {
            // Opens the terms screen for a result with TermsType.undoApprove, passing false as its
            // last argument.
            TermsLauncher.startForResult(requireActivity(), this, TermsType.undoApprove, false)
        })

        viewModel.getReadMoreOpen().observe(viewLifecycleOwner, Observer {
            AppSettings.openUrl(requireContext(), it)
        })

        // This error and the two below it reopen the form without clearing it, so the user can
        // correct what they entered.
        viewModel.getPasswordMismatchError().observe(viewLifecycleOwner, Observer {
            accountActions.showPasswordMismatchError(requireContext(), {
                showChangePasswordDialog(false)
            })
        })

        viewModel.getPasswordInvalidError().observe(viewLifecycleOwner, Observer {
            accountActions.showOldPasswordIncorrectError(requireContext(), {
                showChangePasswordDialog(false)
            })
        })

        viewModel.getPasswordEmptyError().observe(viewLifecycleOwner, Observer {
            accountActions.showFieldsMissingError(requireContext(), {
                showChangePasswordDialog(false)
            })
        })

        viewModel.getDeleteAccountError().observe(viewLifecycleOwner, Observer {
            // Despite the event's name, this shows the password-changed dialog.
            accountActions.showPasswordChangedDialog(requireContext(), null)
        })

        viewModel.getReadMoreOpenUrl().observe(viewLifecycleOwner, Observer {
            // The refresh is signalled on the activity-scoped model before leaving, so the screen
            // underneath can react to it.
            navigationViewModel.signalRefresh()
            requireActivity().onBackPressed()
        })

        viewModel.getBiometricEnabled().observe(viewLifecycleOwner, Observer {
            // The keyboard is hidden before the logout confirmation appears, and the emitted value
            // is passed through to that dialog.
            KeyboardUtils.hideKeyboard(requireContext())
            accountActions.showLogoutConfirmDialog(requireContext(), it, {
                viewModel.checkForUpdates()
            }, null)
        })

        viewModel.getEmailInvalidError().observe(viewLifecycleOwner, Observer {
            accountActions.showInvalidEmailError(requireContext(), {
                // The dialog's callback value is nullable, and a null value leads to no update.
                it?.let { viewModel.updateEmailAddress(it) }
            })
        })

        viewModel.getEmailUpdated().observe(viewLifecycleOwner, Observer {
            accountActions.showSetUserEmailDialog(requireContext(), it, {
                // Whatever value the email dialog passes back is handed to validateAndUpdateEmail.
                viewModel.validateAndUpdateEmail(it)
            }, null)
        })
    }
}
