/*
 * Robolectric tests of MusicPlayerManager, GameSoundManager and the startup audio settings. A
 * local HTTP server answers every path with body, so the Firestore REST track list is whatever the
 * test sets. MusicPlayerManager is a singleton, so reset runs before and after each test; it
 * clears its flags and tracks, and the private isInitialized field, so init can run again. Every
 * ShadowMediaPlayer created is collected, so player always means the newest one.
 */
package com.example.dayamayeni

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources
import android.media.PlayerBase
import android.media.SoundPool
import android.os.Looper
import androidx.compose.runtime.mutableStateOf
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class AudioTest {
    private val app = RuntimeEnvironment.getApplication()
    private val m = MusicPlayerManager
    private val players = mutableListOf<ShadowMediaPlayer>()
    /**
     * Throws when no MediaPlayer has been created yet.
     */
    private val player get() = players.last()

    companion object {
        // Volatile because the server's handler thread reads it while the test thread writes it.
        @Volatile var body = "{}"
        val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { ex ->
                val bytes = body.toByteArray()
                ex.sendResponseHeaders(200, bytes.size.toLong())
                ex.responseBody.use { it.write(bytes) }
            }
            start()
        }
        // Builds one document in Firestore REST JSON; more is appended after the title field to
        // add further fields.
        fun doc(id: String, title: String, more: String = "") =
            """{"name":"projects/p/databases/(default)/documents/tracks/$id","fields":{"title":{"stringValue":"$title"}$more}}"""
        fun url(u: String) = ""","audioUrl":{"stringValue":"$u"}"""
        // Six documents: t3 has no audioUrl, t4 has an empty one and t5 is in category klip. The
        // tests expect only t2, t1 and t6 to be kept, ordered by order whether it is an integer or
        // a double.
        val TRACKS = """{"documents":[""" + listOf(
            doc("t1", "B", url("http://x/b.mp3") + ""","order":{"integerValue":"2"}"""),
            doc("t2", "A", url("http://x/a.mp3") + ""","order":{"integerValue":"1"}"""),
            doc("t3", "NoUrl"), doc("t4", "Blank", url("")),
            doc("t5", "Clip", url("http://x/k.mp4") + ""","category":{"stringValue":"klip"}"""),
            doc("t6", "C", url("http://x/c.mp3") + ""","order":{"doubleValue":3.0}"""),
        ).joinToString(",") + "]}"
    }

    @Before fun reset() {
        uninit()
        m.release(); m.tracks.clear(); m.isLoaded = false; m.currentIndex = 0; m.isShuffleOn = false
        m.isFeatureEnabled = true; m.isPlayerVisible = true; m.isMusicEnabled = true
        m.firestoreRestBaseUrl = "http://127.0.0.1:${server.address.port}"
        body = TRACKS
        // Every data source reports a 60-second length and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        ShadowMediaPlayer.setCreateListener { _, shadow -> players += shadow }
    }
    /**
     * Resets again after each test so the singleton's state does not leak into other tests.
     */
    @After fun restore() = reset()

    private fun uninit() = MusicPlayerManager::class.java.getDeclaredField("isInitialized").apply { isAccessible = true }.setBoolean(m, false)
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Idles the main looper first so posted work has run. Both the manager's flag and the shadow
     * player must report playing.
     */
    private fun playing(): Boolean { idle(); return m.isPlaying && player.isReallyPlaying }
    /**
     * Compares the newest player's data source with the given URL.
     */
    private fun plays(url: String) = player.dataSource == DataSource.toDataSource(url)

    @Test
    fun backgroundMusicPlaysTheTrackList() {
        runBlocking { m.preloadTracks() }
        // The order comes from the order field: t2 (1), t1 (2), t6 (3.0).
        assertEquals(listOf("t2", "t1", "t6"), m.tracks.map { it.docId })
        m.startIfEnabled()
        assertTrue(playing()); assertTrue(plays("http://x/a.mp3"))
        m.togglePlayPause(); assertFalse(playing())
        m.togglePlayPause(); assertTrue(playing())
        m.next(); assertTrue(playing()); assertTrue(plays("http://x/b.mp3"))
        // From index 1, two prevs go to 0 and then wrap to the last index, 2, which is C.
        m.prev(); m.prev(); assertEquals("C", m.currentTrack?.title); assertTrue(plays("http://x/c.mp3"))
        m.toggleShuffle()
        // Across twenty shuffled nexts, no index repeats back to back, and at least one step is
        // not (a + 1) % 3, so the order is not plain cycling.
        val order = (1..20).map { m.next(); m.currentIndex }
        assertTrue(order.zipWithNext().all { (a, b) -> a != b } && order.zipWithNext().any { (a, b) -> b != (a + 1) % 3 })
        m.applyMusicEnabled(false); assertFalse(playing())
        // While music is disabled, neither startIfEnabled nor resumeFromBackground starts
        // playback.
        m.startIfEnabled(); m.resumeFromBackground(); assertFalse(playing())
        m.applyMusicEnabled(true); assertTrue(playing())
        m.pauseForBackground(); assertFalse(playing())
        m.resumeFromBackground(); assertTrue(playing())
        val prefs = app.getSharedPreferences("music_player_prefs", Context.MODE_PRIVATE)
        // Hiding permanently for u9 stores player_hidden_u9 and also turns music off and stops it.
        m.hidePlayerPermanently(app, "u9")
        assertFalse(m.isPlayerVisible || m.isMusicEnabled || playing())
        assertTrue(prefs.getBoolean("player_hidden_u9", false))
        m.isPlayerVisible = true
        // Visibility is read per user: u8 has no stored flag and stays visible, while u9 is
        // hidden.
        m.initVisibility(app, "u8"); assertTrue(m.isPlayerVisible)
        m.initVisibility(app, "u9"); assertFalse(m.isPlayerVisible)
        m.clearPermanentHide(app, "u9")
        assertTrue(m.isPlayerVisible && !prefs.contains("player_hidden_u9"))
        // music_player_enabled off: hidden, silent, and nothing turns it on.
        m.release(); uninit()
        // With the flag off, init turns the feature off. showPlayer, applyMusicEnabled,
        // startIfEnabled and loadAndPlay must then change nothing.
        m.init(flagOff(), true)
        assertFalse(m.isFeatureEnabled || m.isPlayerVisible || m.isMusicEnabled)
        m.showPlayer(app, "u9"); m.applyMusicEnabled(true); m.startIfEnabled(); runBlocking { m.loadAndPlay() }
        assertFalse(m.isPlayerVisible || m.isMusicEnabled || m.isPlaying)
    }

    /**
     * Only R.bool.music_player_enabled reads false; every other boolean comes from the real
     * resources.
     */
    private fun flagOff() = object : ContextWrapper(app) {
        override fun getResources(): Resources = object : Resources(app.assets, app.resources.displayMetrics, app.resources.configuration) {
            override fun getBoolean(id: Int) = if (id == R.bool.music_player_enabled) false else super.getBoolean(id)
        }
    }

    @Test
    fun emptyOrFailedTrackListIsFetchedAgainLater() {
        // An empty list, a body that is not JSON, and a list whose only track has no audioUrl must
        // each leave nothing loaded, no tracks, no playback and no MediaPlayer created, even after
        // the controls are pressed.
        for (reply in listOf("""{"documents":[]}""", "not json", """{"documents":[${doc("t3", "x")}]}""")) {
            body = reply
            runBlocking { m.loadAndPlay() }
            m.startIfEnabled(); m.next(); m.prev(); m.togglePlayPause()
            assertFalse(m.isLoaded || m.isPlaying || m.tracks.isNotEmpty() || players.isNotEmpty())
        }
        // The same manager then loads and plays once the server returns tracks, so a failed fetch
        // is not remembered as loaded.
        body = TRACKS
        runBlocking { m.loadAndPlay() }
        assertTrue(m.isLoaded && playing() && plays("http://x/a.mp3"))
    }

    @Test
    fun soundEffectsPlayTheirRawSoundsWhileOn() {
        val sm = GameSoundManager(app)
        // soundPool is private, so it is read by reflection to reach its shadow.
        val pool = GameSoundManager::class.java.getDeclaredField("soundPool").apply { isAccessible = true }.get(sm) as SoundPool
        val shadow = shadowOf(pool)
        val raw = mapOf("draw" to R.raw.sound_draw, "discard" to R.raw.sound_discard, "win" to R.raw.sound_win,
            "lose" to R.raw.sound_lose, "warning" to R.raw.sound_warning, "timer" to R.raw.sound_timer,
            "dayama" to R.raw.sound_dayama, "end_win" to R.raw.sound_end_win, "end_lose" to R.raw.sound_end_lose,
            "coins" to R.raw.coins, "wrong" to R.raw.sound_wrong, "shocked" to R.raw.sound_shocked)
        // Each name must play exactly its own raw resource and none of the others.
        raw.forEach { (name, res) ->
            shadow.clearPlayed()
            sm.play(name)
            assertEquals(name, listOf(res), raw.values.filter { shadow.wasResourcePlayed(it) })
        }
        shadow.clearPlayed()
        // Since clearPlayed, applause plays none of the mapped sounds, and win plays nothing once
        // applySoundSetting has been given false.
        sm.play("applause")
        runBlocking { applySoundSetting(sm, mutableStateOf(false)) }
        sm.play("win")
        assertFalse(raw.values.any { shadow.wasResourcePlayed(it) })

        // mState on PlayerBase is read by reflection; it is nonzero while the pool is live and
        // must be 0 after dispose.
        val state = PlayerBase::class.java.getDeclaredField("mState").apply { isAccessible = true }
        assertNotEquals(0, state.getInt(pool))
        SoundManagerDisposable(sm).dispose()
        assertEquals(0, state.getInt(pool)) // PLAYER_STATE_RELEASED
    }

    @Test
    fun audioSettingsAtStartComeBackDefaultOn() {
        val prefs = app.getSharedPreferences("dayama_prefs", Context.MODE_PRIVATE)
        prefs.edit().clear().commit()
        val music = mutableStateOf(false); val vib = mutableStateOf(false); val sound = mutableStateOf(false)
        runBlocking { loadAudioPrefs(prefs, app, music, vib, sound) }
        // With cleared prefs, all three settings come back true, and the three playable tracks of
        // TRACKS are loaded.
        assertTrue(music.value && vib.value && sound.value && m.isMusicEnabled)
        assertEquals(3, m.tracks.size)
        // Shown on the entry screen once signed in: music starts; elsewhere or while loading it waits.
        val user = mutableStateOf<UserProfile?>(UserProfile("U", uid = "u7"))
        val screen = mutableStateOf(GameScreen.SALON_TYPE); val loading = mutableStateOf(false)
        // SALON_TYPE keeps music silent, ENTRY while loading keeps it silent too, and only ENTRY
        // with loading false starts it.
        initMusicVisibility(app, screen, loading, user); assertFalse(playing())
        screen.value = GameScreen.ENTRY; loading.value = true
        initMusicVisibility(app, screen, loading, user); assertFalse(playing())
        loading.value = false
        initMusicVisibility(app, screen, loading, user); assertTrue(playing())
        // A player hidden for this user stays hidden and silent.
        m.hidePlayerPermanently(app, "u7"); m.isPlayerVisible = true; m.applyMusicEnabled(true)
        // The overload that takes only the context and the user must honour the stored hide for u7
        // and keep music silent.
        runBlocking { initMusicVisibility(app, user) }
        assertFalse(m.isPlayerVisible || playing())
        m.clearPermanentHide(app, "u7")

        prefs.edit().putBoolean("music_enabled", false).putBoolean("vibration_enabled", false)
            .putBoolean("sound_enabled", false).commit()
        // reset clears the manager so the second load starts from the stored false values, not
        // from the first load's state.
        reset()
        runBlocking { loadAudioPrefs(prefs, app, music, vib, sound) }
        assertFalse(music.value || vib.value || sound.value || m.isMusicEnabled)
    }
}
