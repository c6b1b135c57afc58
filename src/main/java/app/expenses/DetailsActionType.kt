/*
 * Whether a details screen views, adds or edits an item, with values 0 to 2.
 */
package app.expenses

enum class DetailsActionType(val value:Int){
    view(0),
    add(1),
    edit(2)
}
