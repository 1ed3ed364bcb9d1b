/*
 * Robolectric tests of LocalCacheHelper's stored lists of MAC users and its playback progress.
 * They use the real application context, so each call writes to and reads from the app's own
 * storage.
 */
package com.example.data

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.example.model.MacUserAccount
import com.example.model.PlaybackProgress
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LocalCacheHelperTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    @Test
    fun macUsersAreReplacedByNameActivatedAndRemovedPerMac() {
        LocalCacheHelper.addOrUpdateMacUser(app, MacUserAccount(mac = "aa:bb", username = "sala", password = "1"))
        LocalCacheHelper.addOrUpdateMacUser(app, MacUserAccount(mac = "aa:bb", username = "quarto", password = "2"))
        LocalCacheHelper.addOrUpdateMacUser(app, MacUserAccount(mac = "aa:bb", username = "SALA", password = "3"))
        LocalCacheHelper.addOrUpdateMacUser(app, MacUserAccount(mac = "cc:dd", username = "outro"))
        // MAC keys match regardless of case. Adding "SALA" replaced "sala" by a case-insensitive
        // name match, and the replacement sits after "quarto" rather than in the old slot. The
        // "cc:dd" user stays in its own list.
        assertEquals(listOf("quarto" to "2", "SALA" to "3"), LocalCacheHelper.loadMacUsers(app, "AA:BB").map { it.username to it.password })
        LocalCacheHelper.setActiveMacUser(app, "AA:BB", "quarto")
        // Only the named user is marked active and the other user in the same MAC list is cleared.
        assertEquals(listOf(true, false), LocalCacheHelper.loadMacUsers(app, "aa:bb").map { it.isActive })
        // Removing by "sala" deletes the stored "SALA", so removal also matches names without
        // regard to case.
        LocalCacheHelper.removeMacUser(app, "aa:bb", "sala")
        assertEquals(listOf("quarto"), LocalCacheHelper.loadMacUsers(app, "aa:bb").map { it.username })
        assertEquals(listOf("outro"), LocalCacheHelper.loadMacUsers(app, "cc:dd").map { it.username })
    }

    @Test
    fun playbackProgressKeepsTheNewest600AndKeepScreenOnDefaultsOn() {
        // This is read before anything is saved, so it shows the default value.
        assertTrue(LocalCacheHelper.loadKeepScreenOn(app))
        // Ids id0 to id600 give 601 entries, and the limit of 600 drops the oldest one, id0. The
        // entry saved with a blank id is not kept.
        repeat(601) { LocalCacheHelper.savePlaybackProgress(app, PlaybackProgress("id$it", positionMs = it.toLong())) }
        LocalCacheHelper.savePlaybackProgress(app, PlaybackProgress("", positionMs = 1))
        val stored = LocalCacheHelper.loadAllPlaybackProgress(app)
        assertEquals(600, stored.size)
        assertTrue("id0" !in stored && "id600" in stored && "" !in stored)
    }
}
