/*
 * Plain JUnit checks of two pure rules, without an Android runner: PosterOptimizer's poster URL
 * rewrite and ExpiryNotice.shouldDisplay.
 */
package com.example

import com.example.model.ExpiryNotice
import com.example.util.PosterOptimizer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class RulesTest {
    @Test
    fun posterUrlsShrinkToTheirSmallVariant() {
        // Surrounding spaces are trimmed and the original size becomes w342, while an already
        // small w185 stays as it is.
        assertEquals("https://image.tmdb.org/t/p/w342/a.jpg", PosterOptimizer.optimizeUrl(" https://image.tmdb.org/t/p/original/a.jpg "))
        assertEquals("https://image.tmdb.org/t/p/w185/a.jpg", PosterOptimizer.optimizeUrl("https://image.tmdb.org/t/p/w185/a.jpg"))
        // The second URL form gets its size suffix replaced by SX342, and null gives an empty
        // string.
        assertEquals("https://m.media-amazon.com/images/M/x._V1_SX342_.jpg", PosterOptimizer.optimizeUrl("https://m.media-amazon.com/images/M/x._V1_UY268_.jpg"))
        assertEquals("", PosterOptimizer.optimizeUrl(null))
    }

    @Test
    fun expiryNoticeShowsOnlyWhenActiveNearExpiryAndWorded() {
        // The notice shows only when it is active, its type is not "normal" and its message is not
        // blank; each false case below breaks exactly one of these conditions.
        assertTrue(ExpiryNotice(active = true, type = "expirado", message = "Venceu").shouldDisplay)
        assertFalse(ExpiryNotice(active = true, type = "normal", message = "Ok").shouldDisplay)
        assertFalse(ExpiryNotice(active = false, type = "hoje", message = "Vence hoje").shouldDisplay)
        assertFalse(ExpiryNotice(active = true, type = "hoje", message = " ").shouldDisplay)
    }
}
