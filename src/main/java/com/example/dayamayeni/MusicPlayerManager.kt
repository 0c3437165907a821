/*
 * Keeps one app-wide background music player whose state lives in Compose snapshot state, so UI
 * that reads tracks, currentIndex, isPlaying or the visibility flags recomposes when they change.
 * The track list is fetched over HTTP from the Firestore REST documents endpoint and parsed into
 * MusicTrack items sorted by order. Those tracks are played through a single MediaPlayer, which
 * playTrack rebuilds for each track. Visibility and enable calls funnel into applyMusicEnabled,
 * which pauses or resumes that player, while a per-uid flag in SharedPreferences keeps a permanent
 * hide across launches. init should run first, because it reads the feature flag that most entry
 * points check before doing anything.
 */
package com.example.dayamayeni

import android.content.Context
import android.content.SharedPreferences
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.util.Log

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import java.net.HttpURLConnection
import java.net.URL

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONObject

/**
 * Arka plan müzik servisi — şarkı listesini Firestore REST API ile alır.
 */
object MusicPlayerManager {

    /**
     * Only one player is held at a time: playTrack releases the previous one before storing a new
     * instance, and release() sets this to null, which several methods treat as the signal to
     * rebuild from currentIndex.
     */
    private var mediaPlayer: MediaPlayer? = null
    val tracks = mutableStateListOf<MusicTrack>()
    /**
     * playTrack sets this only after getOrNull has found a track at that index.
     */
    var currentIndex by mutableIntStateOf(0)
    /**
     * Becomes true only when MediaPlayer.start has run, including inside the asynchronous prepared
     * callback, so it stays false between playTrack and the end of buffering.
     */
    var isPlaying by mutableStateOf(false)
    var isMusicEnabled by mutableStateOf(true)
    var isLoaded    by mutableStateOf(false)
    var isShuffleOn         by mutableStateOf(false)
    /** false iken mini kart ekranda görünmez */
    var isPlayerVisible     by mutableStateOf(true)
    /** Feature flag (R.bool.music_player_enabled) — false iken çoğu metod no-op yapar */
    var isFeatureEnabled by mutableStateOf(true)

    // ── Görünürlük kalıcılığı ───────────────────────

    fun hidePlayer() {
        isPlayerVisible = false
        applyMusicEnabled(false)
    }

    /**
     * Unlike hidePlayer, this also stores a per-uid flag, so initVisibility hides the player again
     * on the next launch for that user.
     */
    fun hidePlayerPermanently(context: Context, uid: String) {
        isPlayerVisible = false
        applyMusicEnabled(false)
        prefs(context).edit().putBoolean(hiddenKey(uid), true).apply()
    }

    /**
     * Returns without reading preferences when the feature is off or no user is known; a missing
     * flag leaves visibility as it is rather than forcing the player visible.
     */
    fun initVisibility(context: Context, uid: String?) {
        if (!isFeatureEnabled || uid == null) return
        if (prefs(context).getBoolean(hiddenKey(uid), false)) {
            isPlayerVisible = false
            applyMusicEnabled(false)
        }
    }

    /**
     * Removes the stored flag and shows the mini card but leaves isMusicEnabled and playback
     * unchanged, unlike showPlayer, which also resumes music.
     */
    fun clearPermanentHide(context: Context, uid: String) {
        prefs(context).edit().remove(hiddenKey(uid)).apply()
        isPlayerVisible = true
    }

    /**
     * A null uid still shows and resumes the player for this session; only a non-null uid clears
     * the stored hide flag.
     */
    fun showPlayer(context: Context, uid: String?) {
        if (!isFeatureEnabled) return
        isPlayerVisible = true
        uid?.let { prefs(context).edit().remove(hiddenKey(it)).apply() }
        applyMusicEnabled(true)
    }

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences("music_player_prefs", Context.MODE_PRIVATE)

    /**
     * The key is scoped per user, e.g. uid abc gives player_hidden_abc, so hiding the player for
     * one account does not hide it for another on the same device.
     */
    private fun hiddenKey(uid: String) = "player_hidden_$uid"

    val currentTrack get() = tracks.getOrNull(currentIndex)

    /**
     * Only the first call reads the flag and the musicEnabled argument; later calls with a
     * different value are ignored. With the flag off, isMusicEnabled ends up false whatever was
     * passed.
     */
    fun init(ctx: Context, musicEnabled: Boolean) {
        if (isInitialized) return
        isInitialized = true
        isFeatureEnabled = ctx.resources.getBoolean(R.bool.music_player_enabled)
        if (!isFeatureEnabled) {
            // Feature flag kapalı: player gizli, müzik kapalı
            isPlayerVisible = false
            isMusicEnabled = false
            return
        }
        isMusicEnabled = musicEnabled
    }

    /**
     *  • Henüz veri yoksa → fetch + çal
     *  • Veri var ama media yok (mediaPlayer==null) → yeniden çal
     */
    suspend fun loadAndPlay() {
        if (!isFeatureEnabled) return
        // Fetches only while nothing is loaded, and an empty result leaves isLoaded false so a
        // later call retries. Once tracks exist, it only rebuilds playback when the player was
        // released, music is on and nothing is playing.
        if (!isLoaded && tracks.isEmpty()) {
            val fetched = fetchTracks()
            if (fetched.isNotEmpty()) {
                tracks.addAll(fetched)
                isLoaded = true
                if (isMusicEnabled) playTrack(0)
            }
        } else if (isMusicEnabled && !isPlaying && mediaPlayer == null && tracks.isNotEmpty()) {
            // mediaPlayer release edilmişse (tracks zaten yüklü) → yeniden başlat
            playTrack(currentIndex)
        }
    }

    /** Yalnızca track listesini önceden yükler; çalma başlatmaz. */
    suspend fun preloadTracks() {
        if (!isFeatureEnabled) return
        // Uses the same guard as loadAndPlay, so once either call has filled the list the other
        // skips fetching.
        if (!isLoaded && tracks.isEmpty()) {
            val fetched = fetchTracks()
            if (fetched.isNotEmpty()) {
                tracks.addAll(fetched)
                isLoaded = true
            }
        }
    }

    /** Veri yüklendiyse çalmaya başlar, duraklatılmışsa devam ettirir */
    fun startIfEnabled() {
        if (!isFeatureEnabled) return
        if (!isMusicEnabled || isPlaying) return
        // An existing player is treated as paused and started again; if start throws, the error is
        // swallowed and isPlaying stays false.
        if (tracks.isNotEmpty() && mediaPlayer == null) {
            // preloadTracks ile liste geldi ama henüz çalınmadı → başlat
            playTrack(currentIndex)
        } else if (mediaPlayer != null) {
            // Duraklatılmışsa devam ettir
            try { mediaPlayer?.start(); isPlaying = true } catch (_: Exception) {}
        }
    }

    fun playTrack(index: Int) {
        // An out-of-range index returns before anything changes, so the current player keeps
        // going.
        val track = tracks.getOrNull(index) ?: return
        currentIndex = index
        // The old player is released before the new one is built so two never sound at once.
        mediaPlayer?.release()
        val mp = MediaPlayer().apply {
            setAudioAttributes(
                AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .build()
            )
            try {
                setDataSource(track.audioUrl)
                prepareAsync()
                // Playback starts only after asynchronous preparation and only if music is still
                // enabled at that moment, so turning music off during buffering keeps the track
                // silent.
                setOnPreparedListener { player ->
                    if (isMusicEnabled) { player.start(); MusicPlayerManager.isPlaying = true }
                }
                // Automatic advance goes through next, so shuffle and wrap-around also apply when
                // a track ends.
                setOnCompletionListener { next() }
                // Returning false makes MediaPlayer also call the completion listener, so an error
                // usually moves on to the next track.
                setOnErrorListener { _, what, extra ->
                    Log.e("MusicPlayer", "Hata: what=$what extra=$extra")
                    MusicPlayerManager.isPlaying = false
                    false
                }
            } catch (e: Exception) {
                Log.e("MusicPlayer", "setDataSource hatası: ${e.message}")
            }
        }
        mediaPlayer = mp
    }

    fun togglePlayPause() {
        // With no player this starts the current track instead of toggling, and only when tracks
        // exist and music is enabled.
        val mp = mediaPlayer ?: run {
            if (tracks.isNotEmpty() && isMusicEnabled) playTrack(currentIndex)
            return
        }
        if (isPlaying) {
            try { mp.pause() } catch (_: Exception) {}
            isPlaying = false
        } else {
            try { mp.start(); isPlaying = true }
            catch (_: Exception) { playTrack(currentIndex) }
        }
    }

    fun toggleShuffle() { isShuffleOn = !isShuffleOn }

    fun next() {
        if (tracks.isEmpty()) return
        val nextIdx = when {
            isShuffleOn && tracks.size > 1 -> {
                // Mevcut şarkıdan farklı bir indeks gelene kadar rastgele seç
                var candidate: Int
                // The redraw loop needs at least two indices to end, hence the size check; with 3
                // tracks and currentIndex 1 it draws until it gets 0 or 2.
                do {
                    candidate = tracks.indices.random()
                } while (candidate == currentIndex)
                candidate
            }
            else -> (currentIndex + 1) % tracks.size
        }
        // In order mode the index wraps: with 5 tracks, index 4 is followed by 0.
        playTrack(nextIdx)
    }

    fun prev() {
        if (tracks.isEmpty()) return
        // Adding size before the modulo keeps the result non-negative: with 5 tracks, index 0
        // gives (0 - 1 + 5) % 5 = 4.
        playTrack((currentIndex - 1 + tracks.size) % tracks.size)
    }

    /**
     * Enabling resumes an existing player or builds one for currentIndex; disabling pauses without
     * releasing, so the position is kept for a later resume.
     */
    fun applyMusicEnabled(enabled: Boolean) {
        if (!isFeatureEnabled) return
        isMusicEnabled = enabled
        if (enabled) {
            val mp = mediaPlayer
            if (mp != null) {
                // Duraklatılmış şarkıyı devam ettir
                try { mp.start(); isPlaying = true } catch (_: Exception) {
                    // Release edilmişse baştan başlat
                    if (tracks.isNotEmpty()) playTrack(currentIndex)
                }
            } else if (tracks.isNotEmpty()) {
                playTrack(currentIndex)
            }
        } else {
            try { mediaPlayer?.pause() } catch (_: Exception) {}
            isPlaying = false
        }
    }

    /** Uygulama arka plana alındığında çağrılır — müziği durdur ama release etme */
    fun pauseForBackground() {
        // isPlaying is cleared without checking the feature flag or isMusicEnabled, so
        // resumeFromBackground later decides only from isMusicEnabled.
        try { if (isPlaying) mediaPlayer?.pause() } catch (_: Exception) {}
        isPlaying = false
    }

    /** Uygulama ön plana döndüğünde çağrılır — müzik açıksa kaldığı yerden devam et */
    fun resumeFromBackground() {
        // No isPlaying or feature-flag check here; after init has run with the flag off,
        // isMusicEnabled is false, so this returns at once.
        if (!isMusicEnabled) return
        try {
            val mp = mediaPlayer
            if (mp != null) {
                // Player hazır ama duraklatılmış → kaldığı yerden devam
                mp.start()
                isPlaying = true
            } else if (tracks.isNotEmpty()) {
                // Player null → trak listesi yüklüyse baştan başlat
                playTrack(currentIndex)
            }
        } catch (_: Exception) {
            // start() başarısız olursa → player'ı baştan oluştur
            if (tracks.isNotEmpty()) playTrack(currentIndex)
        }
    }

    /**
     * Setting the reference to null is what makes loadAndPlay, startIfEnabled and
     * applyMusicEnabled build a fresh player from currentIndex next time.
     */
    fun release() {
        try { mediaPlayer?.release() } catch (_: Exception) {}
        mediaPlayer = null
        isPlaying = false
    }

    // ── Firestore REST API ─────────────

    private var isInitialized = false

    /** Base address of the Firestore REST API the track list is read from; tests point it at a local server. */
    var firestoreRestBaseUrl = "https://firestore.googleapis.com"

    /**
     * The blocking HTTP read runs on the IO dispatcher, and any failure, including a timeout or an
     * error status whose inputStream throws, becomes an empty list that callers treat as nothing
     * loaded.
     */
    private suspend fun fetchTracks(): List<MusicTrack> = withContext(Dispatchers.IO) {
        try {
            val projectId  = "sample-player-project"
            val apiKey     = "YOUR_API_KEY"
            // A single page of at most 200 documents is requested.
            val urlStr     = "$firestoreRestBaseUrl/v1/projects/$projectId/databases/(default)/documents/tracks?key=$apiKey&pageSize=200"

            val conn = (URL(urlStr).openConnection() as HttpURLConnection).apply {
                requestMethod  = "GET"
                // These 12-second connect and read limits cap how long loadAndPlay or
                // preloadTracks can suspend on the network.
                connectTimeout = 12_000
                readTimeout    = 12_000
                setRequestProperty("Accept", "application/json")
            }
            // disconnect sits in finally so the connection is closed even when reading the body
            // throws.
            val body = try { conn.inputStream.bufferedReader().use { it.readText() } } finally { conn.disconnect() }
            parseTracks(body)
        } catch (e: Exception) {
            Log.e("MusicPlayer", "Şarkılar alınamadı: ${e.message}")
            emptyList()
        }
    }

    /**
     * Expects the Firestore REST shape, where each document has a name path and a fields map of
     * typed values such as stringValue or integerValue.
     */
    private fun parseTracks(json: String): List<MusicTrack> {
        return try {
            val root = JSONObject(json)
            val docs = root.optJSONArray("documents") ?: return emptyList()
            val list = mutableListOf<MusicTrack>()
            for (i in 0 until docs.length()) {
                // Each document is parsed in its own try, so one malformed entry is skipped
                // without losing the rest.
                try {
                    val doc = docs.getJSONObject(i)
                    // The id is the last path segment of name, e.g. a name ending in tracks/abc
                    // gives abc.
                    val id  = doc.optString("name").substringAfterLast("/")
                    val f   = doc.optJSONObject("fields") ?: continue
                    // A document without a non-blank audioUrl string is skipped, since it cannot
                    // be played.
                    val audioUrl = f.optJSONObject("audioUrl")?.optString("stringValue")
                        ?.takeIf { it.isNotBlank() } ?: continue
                    // Klip dökümanlarını şarkı oynatıcısına dahil etme
                    val category = f.optJSONObject("category")?.optString("stringValue") ?: ""
                    // The comparison is exact and case-sensitive, so any other category value is
                    // kept.
                    if (category == "klip") continue
                    // A missing title becomes ?, and a blank coverUrl becomes null. order reads
                    // integerValue, which Firestore sends as a string, and falls back to
                    // doubleValue; if the order field is missing or holds neither value, order is
                    // 0.
                    list += MusicTrack(
                        docId    = id,
                        title    = f.optJSONObject("title")?.optString("stringValue") ?: "?",
                        audioUrl = audioUrl,
                        coverUrl = f.optJSONObject("coverUrl")
                            ?.optString("stringValue")?.takeIf { it.isNotBlank() },
                        order    = f.optJSONObject("order")?.let { v ->
                            v.optString("integerValue").toIntOrNull()
                                ?: v.optDouble("doubleValue").toInt()
                        } ?: 0
                    )
                } catch (_: Exception) {}
            }
            // sortedBy is stable, so tracks with equal order keep the order in which the API
            // returned them.
            list.sortedBy { it.order }
        } catch (e: Exception) {
            // Reached when the body is not a JSON object, such as an empty response, giving the
            // same empty list as a failed fetch.
            Log.e("MusicPlayer", "JSON parse hatası: ${e.message}")
            emptyList()
        }
    }
}
