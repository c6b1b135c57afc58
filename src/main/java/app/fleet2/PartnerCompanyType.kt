package app.fleet2

/** The partner (leasing) company of a login or a report. */
typealias PartnerCompanyType = LeasingCompany
