package app.base

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ResourceIdsTest {

    @Test
    fun numericHolderReadsTheAppsString() {
        val context = RuntimeEnvironment.getApplication()
        assertEquals(2132017180, ResourceIds.ID_2132017180)
        assertEquals("Gen8 TV", context.getString(ResourceIds.ID_2132017180))
    }
}
