package app.data

/** A reported machine accident (app.accident.Accident). */
typealias Accident = app.accident.Accident
