package app.fleet2

/** What an odometer calibration would do (Machine.asmx/GetOdometerCalibrationOption). */
typealias OdometerCalibrationOption = CalibrationAction
