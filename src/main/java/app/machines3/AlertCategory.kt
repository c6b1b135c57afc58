package app.machines3

/** The installation steps (status, peripheral, vehicle information, confirmation) are the values of CompanyRow. */
typealias AlertCategory = CompanyRow
