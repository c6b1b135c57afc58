/*
 * Takes a captured photo, reads a registration number from it, looks up vehicle details by that
 * number, and publishes each outcome through LiveData for the screen. onPhotosCaptured stores the
 * photo pair and starts recognizeText. A non-empty number parsed from the text goes to
 * lookupRegistrationNumber, whose result or error lands in onVehicleDetailsLoaded or
 * onRecognitionFailed on the main thread. Each path ends in publishRegistrationState, which sends
 * the current number and summary. The fields registrationNumber, vehicleSummary and vehicleInfo
 * carry state between these steps and are read again by the methods that build
 * VehiclePhotoDataContainer.
 */
package vehiclephoto

import android.graphics.Bitmap
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.devicemessages.VehicleInfoDataContainer
import app.devicemessages.VehiclePhotoDataContainer
import app.devicemessages.VehiclePhotoRecognitionDataContainer
import app.fleet2.Machine
import app.fleet2.VehicleCategory
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import app.machines3.ParcelableImageItem
import app.machines3.TitleHolder
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import app.plate.Clock
import app.repository.MachineApi
import io.reactivex.schedulers.Schedulers
import app.steps.StepItemsContainer
import app.textscanner.BitmapTextScanner
import app.util.SingleLiveEvent

/**
 * Модель представления экрана выбора фото транспортного средства с распознаванием гос. номера.
 */
class VehiclePhotoViewModel : ViewModel(), KoinComponent {

    /**
     * Holds the in-flight lookup so that a new lookup and onCleared can dispose it. The text scan
     * itself is not held here.
     */
    private var recognitionDisposable: Disposable? = null
    /**
     * Set only after a successful non-empty parse. Cleared on a recognition error and by
     * resetRecognitionState. The lookup callbacks never change it.
     */
    private var registrationNumber: String? = null
    /**
     * Comma-joined manufacturer, model and year from the last lookup. Null after a reset or a
     * failed lookup.
     */
    private var vehicleSummary: String? = null

    /**
     * Vehicle category from the last successful lookup, and null after a failed one. The reset
     * leaves it untouched, so the publish methods can still send it after the user returns to
     * photo selection.
     */
    private var vehicleInfo: VehicleCategory? = null

    //----------------------------------------------------------------------------------------------
    // Зависимости
    //----------------------------------------------------------------------------------------------

    /** Сервис поиска оборудования по гос. номеру. */
    val lookupService: MachineApi by inject()

    /**
     * Injected lazily through Koin, so the instance is resolved on first use rather than when the
     * view model is built.
     */
    val textRecognizer: BitmapTextScanner by inject()

    val numberParser: Clock by inject()

    //----------------------------------------------------------------------------------------------
    // Публичные события
    //----------------------------------------------------------------------------------------------

    val registrationNumberLiveData: MutableLiveData<String> = MutableLiveData()

    val photosLiveData: MutableLiveData<ParcelableImageItem> = MutableLiveData()

    val photoStateLiveData: MutableLiveData<PhotoStep> = MutableLiveData()

    val registrationStateLiveData: SingleLiveEvent<VehiclePhotoRecognitionDataContainer> = SingleLiveEvent()

    val navigationEventPrimary: SingleLiveEvent<VehicleInfoDataContainer> = SingleLiveEvent()

    val navigationEventSecondary: SingleLiveEvent<VehicleInfoDataContainer> = SingleLiveEvent()

    /** Состояние оборудования. */
    val vehicleUiStateEvent: SingleLiveEvent<VehiclePhotoDataContainer> = SingleLiveEvent()

    /** Список шагов и выбранный шаг. */
    val stepSelectionLiveData: MutableLiveData<StepItemsContainer> = MutableLiveData()

    val loadingLiveData: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * Сбросить результаты распознавания гос. номера.
     */
    private fun resetRecognitionState() {
        registrationNumber = null
        vehicleSummary = null
    }

    /**
     * Загрузить информацию об оборудовании по его номеру.
     */
    private fun lookupRegistrationNumber(number: String) {
        loadingLiveData.value = true

        // Disposing the earlier subscription first means only the newest number's result reaches
        // the callbacks. The query runs on the io scheduler, and its result is delivered on the
        // main thread, where setting LiveData values is allowed.
        recognitionDisposable?.dispose()
        recognitionDisposable = lookupService
            .checkMacAddress(number)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ machine ->
                run {
                    onVehicleDetailsLoaded(machine, number)
                }
            }, { error ->
                run {
                    onRecognitionFailed(error, number)
                }
            })
    }

    /** Событие - данные оборудования загружены. */
    private fun onVehicleDetailsLoaded(response: Machine?, number: String) {
        loadingLiveData.value = false
        // A null response gives a null category and an empty summary; it does not take the error
        // path.
        vehicleInfo = response?.vehicleType
        // Only non-null, non-empty parts are kept, in the order manufacturer, model, year. For
        // example, manufacturer "X", model "" and year "2019" give "X, 2019". If all three are
        // missing, the summary is an empty string, not null.
        val recognitionInfoItems = mutableListOf<CharSequence>()

        val brand = response?.manufacturer
        if (brand != null) {
            if (brand.isNotEmpty()) {
                recognitionInfoItems.add(brand)
            }
        }

        val model = response?.model
        if (model != null) {
            if (model.isNotEmpty()) {
                recognitionInfoItems.add(model)
            }
        }

        val year = response?.productionYear
        if (year != null) {
            if (year.isNotEmpty()) {
                recognitionInfoItems.add(year)
            }
        }

        vehicleSummary = recognitionInfoItems.joinToString(", ")
        publishRegistrationState()
    }

    /** Событие - ошибка загрузки данных оборудования. */
    private fun onRecognitionFailed(throwable: Throwable, number: String) {
        Log.e("RegistrationNumberRec-n", "Vehicle lookup error for $number", throwable)
        loadingLiveData.value = false
        vehicleInfo = null
        vehicleSummary = null
        publishRegistrationState()
    }

    /**
     * Оповестить UI об изменении состояния оборудования.
     */
    private fun publishRegistrationState() {
        registrationStateLiveData.value = VehiclePhotoRecognitionDataContainer(
            registrationNumber = registrationNumber,
            machineDescription = vehicleSummary
        )
    }

    /**
     * Распознать гос. номер.
     */
    private fun recognizeText(uri: Bitmap?) {
        loadingLiveData.value = true

        textRecognizer.scanText(
            bitmap = uri,
            onSuccess = { recognizedText ->
                run {
                    // The loading flag is cleared here and set again at once by
                    // lookupRegistrationNumber when a number is found, so it briefly reads false
                    // between the two steps.
                    loadingLiveData.value = false
                    // поиск гос. номера в распознанном тексте
                    Log.i(
                        "RegistrationNumberRec-n",
                        "Recognized registration number text: " + (recognizedText ?: "")
                    )
                    val number = numberParser.parse(recognizedText)
                    Log.i(
                        "RegistrationNumberRec-n",
                        "Registration number recognized: " + (number ?: "")
                    )

                    // With no usable number, registrationNumber keeps its previous value, which is
                    // null after a reset, and the state is published without a lookup.
                    if (number == null || number.isEmpty()) {
                        publishRegistrationState()
                    } else {
                        registrationNumber = number
                        lookupRegistrationNumber(number)
                    }
                }
            },
            onError = { e ->
                run {
                    Log.e(
                        "RegistrationNumberRec-n",
                        "Registration number recognition error: " + (e
                            ?: "")
                    )
                    loadingLiveData.value = false
                    // Only the number is cleared on a scan error. vehicleSummary keeps whatever
                    // the previous lookup left.
                    registrationNumber = null

                    publishRegistrationState()
                }
            },
        )
    }

    /** Сбросить событие [navigationEventPrimary]. */
    fun fireNavigationPrimary() {
        navigationEventPrimary.clearValue()
    }

    /**
     * Builds the screen state from the current photo, the recognized number and the looked-up
     * category. Any of these may be null, for example before a photo is taken or after a failed
     * lookup.
     */
    fun publishVehicleUiState() {
        vehicleUiStateEvent.value = VehiclePhotoDataContainer(
            photosLiveData.value,
            registrationNumber,
            vehicleInfo
        )
    }

    /** Сбросить событие [navigationEventSecondary]. */
    fun fireNavigationSecondary() {
        navigationEventSecondary.clearValue()
    }

    /**
     * Sends a state with all three parts null, regardless of what has been captured or looked up.
     */
    fun publishEmptyVehicleUiState() {
        vehicleUiStateEvent.value = VehiclePhotoDataContainer(
            vehicleFileItem = null,
            registrationNumber = null,
            machineVehicleType = null
        )
    }

    //----------------------------------------------------------------------------------------------
    // Методы событий пользовательского интерфейса
    //----------------------------------------------------------------------------------------------

    /** Вернуться к выбору фото. */
    fun restartPhotoSelection() {
        // Resets only the recognized number and the summary. The photo in photosLiveData and
        // vehicleInfo stay as they were. The two methods below do exactly the same.
        photoStateLiveData.value = PhotoStep.selectPhoto
        resetRecognitionState()
    }

    /** Вернуться к выбору фото. */
    fun cancelPhotoSelection() {

        photoStateLiveData.value = PhotoStep.selectPhoto
        resetRecognitionState()
    }

    /** Вернуться к выбору фото. */
    fun discardPhotoSelection() {

        photoStateLiveData.value = PhotoStep.selectPhoto
        resetRecognitionState()
    }

    /** Событие - фото выбрано; запускает распознавание гос. номера. */
    fun onPhotosCaptured(photo: Bitmap?, imageSource: Bitmap?) {
        // photo goes to mapIcon and is the image scanned for text; imageSource goes to icon. The
        // step switches to photoSelected before the scan starts.
        val params = ParcelableImageItem()
        params.mapIcon = photo
        params.icon = imageSource

        photosLiveData.value = params
        photoStateLiveData.value = PhotoStep.photoSelected
        recognizeText(photo)
    }

    /**
     * Works like publishVehicleUiState, but the number comes from the caller instead of the
     * recognized one. The stored registrationNumber is not updated.
     */
    fun publishRegistrationNumber(recognitionInfo: String?) {
        vehicleUiStateEvent.value = VehiclePhotoDataContainer(
            vehicleFileItem = photosLiveData.value,
            registrationNumber = recognitionInfo,
            machineVehicleType = vehicleInfo
        )
    }

    /**
     * Posts category to registrationNumberLiveData. Wraps the step list and its selected item,
     * which may be null, for stepSelectionLiveData.
     */
    fun showStepSelection(category: String?, stepItemsList: List<TitleHolder>, selection: TitleHolder?) {
        registrationNumberLiveData.value = category
        stepSelectionLiveData.value = StepItemsContainer(stepItemsList, selection)
    }

    override fun onCleared() {
        super.onCleared()

        // Disposing the lookup stops its callbacks from writing to LiveData after the view model
        // is cleared.
        recognitionDisposable?.dispose()
    }
}
