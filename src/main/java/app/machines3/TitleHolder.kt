package app.machines3

import ww.c_2

class TitleHolder {
    /**
     * Annotated with "Title", capitalised unlike the property; null until set.
     */
    @c_2("Title")
    var title: String? = null
}
