/*
 * Sorts KPI samples by ascending timestamp and returns a new list.
 */
package app.kpi

import app.fleet2.KpiSample

class KpiSorter {

    fun sortKpis(kpiList: List<KpiSample>): List<KpiSample> {
        // sortedWith is stable, so samples with equal timestamps keep their input order.
        return kpiList.sortedWith(KpiComparator())
    }

    class KpiComparator : Comparator<KpiSample> {
        override fun compare(o1: KpiSample, o2: KpiSample): Int {
            return compareValues(o1.timestamp, o2.timestamp)
        }
    }
}
