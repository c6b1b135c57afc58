package app.mapping

import app.schedule.WorkDay

// Start and end only count while the day is active
fun WorkDay.isSameAs(compareTo: WorkDay) = if (active == true) {
    // Only this record's active flag picks the branch, and a null flag counts as inactive.
    this.day == compareTo.day
        && this.start == compareTo.start
        && this.end == compareTo.end
        && this.active == compareTo.active
} else {
    this.day == compareTo.day && this.active == compareTo.active
}
