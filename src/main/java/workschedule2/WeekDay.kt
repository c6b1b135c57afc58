package workschedule2

/**
 * The days of a vehicle's work schedule. value is both the day number sent to the server and the
 * day's index in the schedule's list of seven days, Monday first.
 */
enum class WeekDay(val value: Int) {
    monday(0),
    tuesday(1),
    wednesday(2),
    thursday(3),
    friday(4),
    saturday(5),
    sunday(6)
}
