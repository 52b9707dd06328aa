/*
 * Checks under Robolectric how the generated data-binding mapper behaves. It must turn every BR
 * field's value back into that field's name and return null one past the field count. It reports
 * layout id 0 for the given tag and for null, and lists exactly two dependencies in a fixed order.
 */
package com.quaradex.l9asia.stove.google

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataBinderMapperImplTest {
    @Test
    fun mapsBrIdsLayoutTagsAndDependencies() {
        val mapper = DataBinderMapperImpl()
        for (field in BR::class.java.fields) {
            assertEquals(field.name, mapper.convertBrIdToString(field.getInt(null)))
        }
        assertNull(mapper.convertBrIdToString(BR::class.java.fields.size))
        // A result of 0 means the mapper knows no binding for this tag, which is also the base
        // mapper's default.
        assertEquals(0, mapper.getLayoutId("layout/stove_auth_ui_web_view_0"))
        assertEquals(0, mapper.getLayoutId(null))
        assertEquals(
            listOf(
                androidx.databinding.library.baseAdapters.DataBinderMapperImpl::class.java,
                com.unity3d.player.DataBinderMapperImpl::class.java
            ),
            mapper.collectDependencies().map { it.javaClass }
        )
    }
}
