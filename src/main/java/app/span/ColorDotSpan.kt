package app.span

// The calendar's day marker: a dot of the given radius and colour under the day number.
typealias ColorDotSpan = com.prolificinteractive.materialcalendarview.spans.DotSpan
