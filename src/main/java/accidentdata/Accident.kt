package accidentdata

/** A reported machine accident (app.accident.Accident). */
typealias Accident = app.accident.Accident
