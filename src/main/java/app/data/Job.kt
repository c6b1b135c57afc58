package app.data

/** A vehicle type of the dictionary (app.jobs.Job). */
typealias Job = app.jobs.Job
