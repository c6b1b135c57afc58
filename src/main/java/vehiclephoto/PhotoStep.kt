package vehiclephoto

/**
 * Состояние выбора фото транспортного средства.
 */
enum class PhotoStep(val value: Int) {
    /**
     * value matches declaration order: 0 before a photo, 1 after.
     */
    selectPhoto(0), photoSelected(1)
}
