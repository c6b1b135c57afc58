package mytools

import installation.InstallationServer
import categories.CategorySearchViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** T8: the tool categories come from GetToolCategories sorted by name, a search narrows them and a tap picks one. */
@RunWith(RobolectricTestRunner::class)
class ChooseCategoryTest {
    private val backend = InstallationServer(""""Tools.asmx/GetToolCategories":[{"Key":"saw","Name":"Saws"},
        {"Key":"dr","Name":"drills"},{"Key":"lad","Name":"Ladders"}]""")

    @After fun stop() = backend.stop()

    @Test
    fun categoriesAreListedSortedFilteredAndPicked() {
        val vm = CategorySearchViewModel()
        vm.initialize()
        val all = backend.await(vm.optionItems) { it?.size == 3 }!!
        assertEquals(listOf("drills", "Ladders", "Saws"), all.map { it.text })
        vm.onSearchChanged("LAD")
        assertEquals(listOf("Ladders"), vm.optionItems.value!!.map { it.text })
        vm.onOptionClick(vm.optionItems.value!!.single())
        assertEquals("lad", vm.selectedCategory.value!!.key)
    }
}
