/*
 * Maintenance report type with exactly the fields of MachineReport.
 */
package app.booking2

class MaintenanceReport : MachineReport()
