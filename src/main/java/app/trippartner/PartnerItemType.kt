/*
 * Tags each picker tab as project or ticket, with a fixed integer per type.
 */
package app.trippartner

enum class PartnerItemType(val value: Int) {
    project(0),
    ticket(1);
}
