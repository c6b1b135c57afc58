/*
 * Keeps the ExpenseTypeInput passed to start, derives the screen's title and flags from it, and
 * loads the expense into expenseLiveData when the input has an expenseId. Each repository call
 * (load, save, delete) subscribes on the io scheduler and reports on the main thread. Each one
 * sets loadingLiveData to true before it runs and to false on either outcome, and sends failures
 * to errorEvent. All subscriptions go into one CompositeDisposable, which is disposed in onCleared
 * so that no callback runs after the model is cleared.
 */
package com.tortevio.unified.mvvm.expensesmodule.expensedetails

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.data.expense.ExpenseRepository
import app.expense.Expense
import app.fleet2.ActorType
import app.expenses.DetailsActionType
import app.expenses.ExpenseTypeInput
import app.util.SingleLiveEvent
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import java.util.Date

/**
 * One expense (receipt) of the expense details screen: loads it, creates a new one of the chosen
 * type, saves or deletes it through ExpenseRepository.
 */
class ExpenseDetailsViewModel : ViewModel(), KoinComponent {
    private val expenseRepository: ExpenseRepository by inject()
    private val disposables = CompositeDisposable()
    /**
     * Null until start is called. With null input, isEditable is true, isExisting is false and the
     * title is empty.
     */
    private var input: ExpenseTypeInput? = null

    /**
     * Set only by load. save reads it when updating an existing expense.
     */
    val expenseLiveData = MutableLiveData<Expense>()
    val loadingLiveData = MutableLiveData<Boolean>()
    val savedEvent = SingleLiveEvent<Boolean>()
    val deletedEvent = SingleLiveEvent<Boolean>()
    val errorEvent = SingleLiveEvent<Throwable>()

    /** False for the view action: the expense is shown, not edited. */
    val isEditable: Boolean get() = input?.expenseDetailsActionType != DetailsActionType.view

    /** An existing expense (it has an id) can be deleted; a new one can't. */
    val isExisting: Boolean get() = input?.expenseId != null

    /**
     * The type's description is used before its name. With neither, the title is empty.
     */
    val title: String
        get() = input?.expenseTypeDescription ?: input?.expenseType?.name ?: ""

    /**
     * Only input with an expenseId triggers a load. A new expense gets no load, so expenseLiveData
     * stays empty.
     */
    fun start(input: ExpenseTypeInput?) {
        this.input = input
        input?.expenseId?.let { load(it) }
    }

    private fun load(expenseId: Int) {
        loadingLiveData.value = true
        disposables.add(expenseRepository.getExpense(expenseId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                loadingLiveData.value = false
                expenseLiveData.value = it
            }, {
                loadingLiveData.value = false
                errorEvent.value = it
            }))
    }

    /**
     * Saves the loaded expense with the new values, or creates one of the chosen type dated now, paid by the user
     * (the repository's count parameter is the body's paymentType).
     */
    fun save(intent: String, amount: Double, vat: Double) {
        val expenseId = input?.expenseId
        val expense = expenseLiveData.value
        // An existing expense whose load has not finished, or has failed, is not saved, because
        // its stored fields would be missing.
        if (expenseId != null && expense == null) return
        // An update keeps the loaded expense's type, date, currency, payment type, representation
        // flag, participants and files, and replaces only the intent, amount and VAT. A missing
        // type or currency becomes an empty string, and a missing date becomes now.
        val request: Single<Boolean> = if (expenseId != null && expense != null) {
            expenseRepository.updateExpense(
                expenseId, expense.currentType ?: "", intent, expense.expenseDate ?: Date(), amount, vat,
                expense.currency ?: "", expense.paymentType.value, expense.isRepresentation, expense.participantNames,
                expense.files
            )
        } else {
            val type = input?.expenseType
            // A new expense takes its name, representation flag and currency from the chosen type,
            // or empty values without one, and has no participants or files. Whatever
            // createExpense emits is mapped to true, so both branches give a Single<Boolean>.
            expenseRepository.createExpense(
                type?.name ?: "", intent, Date(), amount, vat, ActorType.byUser.value, type?.isRepresentation ?: false,
                type?.currency ?: "", emptyList(), emptyList()
            ).map { true }
        }
        // Loading is switched on only once a request is built and will actually run.
        loadingLiveData.value = true
        disposables.add(request
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                loadingLiveData.value = false
                savedEvent.value = it
            }, {
                loadingLiveData.value = false
                errorEvent.value = it
            }))
    }

    fun delete() {
        // A new expense has no id, so delete returns without doing anything.
        val expenseId = input?.expenseId ?: return
        loadingLiveData.value = true
        disposables.add(expenseRepository.deleteExpense(expenseId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                loadingLiveData.value = false
                deletedEvent.value = it
            }, {
                loadingLiveData.value = false
                errorEvent.value = it
            }))
    }

    override fun onCleared() {
        super.onCleared()
        disposables.dispose()
    }
}
