package com.example.dayamayeni

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.provider.Settings
import android.util.Log
import com.google.firebase.Timestamp
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.firestore.FirebaseFirestore
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext

/**
 * Kullanıcı Başına Tek Oturum Yönetimi
 *
 * Kullanıcı Firebase Auth ile giriş yaptığında Firestore'da
 * "activeSessions/{uid}" belgesi yazılır. Başka bir cihazdan
 * aynı hesapla giriş yapıldığında uyarı gösterilir.
 *
 * Misafir hesaplar için Firebase RTDB "guestSessions" node'u kullanılır.
 */
object SessionManager {

    /**
     * Sessions not refreshed within 300000 ms count as ended. Heartbeats must arrive more often
     * than this to keep a session active.
     */
    private const val TAG = "SessionManager"
    // Oturumun "hâlâ aktif" sayılma süresi
    private const val SESSION_TIMEOUT_MS = 5 * 60 * 1000L  // 5 dakika

    // Bir kez hesaplanır ve önbellekte tutulur
    private var cachedDeviceId: String? = null
    private var cachedIp: String? = null

    // Public IP servisinin adresi; testler ve yerel çalıştırmalar bu makinedeki bir sunucuya yönlendirir.
    // Adres değişince önbellekteki IP bırakılır.
    var publicIpUrl: String = "https://api.ipify.org"
        set(value) { field = value; cachedIp = null }

    fun getDeviceId(context: Context): String {
        if (cachedDeviceId == null) {
            cachedDeviceId = Settings.Secure.getString(
                context.contentResolver, Settings.Secure.ANDROID_ID
            )?.takeIf { it.isNotBlank() } ?: ("unknown_" + System.currentTimeMillis())
        }
        // Never null here, because the branch above always assigns a non-null value.
        return cachedDeviceId!!
    }

    /**
     * Public IP adresini döner. RTDB anahtar olarak kullanmak için.
     * Başarısızlıkta null döner.
     * https://api.ipify.org → tek satır IP döner.
     *
     * Önbellekli çalışır — başarılı sonuçtan sonra her çağrıda ağ isteği yapılmaz.
     */
    suspend fun getPublicIp(): String? {
        // Only a non-blank successful result is cached, so failures are retried on every call.
        cachedIp?.let { return it }
        return try {
            withContext(Dispatchers.IO) {
                val conn = URL(publicIpUrl).openConnection() as HttpURLConnection
                // Each timeout is 4 s, so a stalled lookup waits about 8 s at most before
                // returning null.
                conn.connectTimeout = 4_000
                conn.readTimeout    = 4_000
                try {
                    conn.inputStream.bufferedReader().readText().trim()
                        .takeIf { it.isNotBlank() }
                        ?.also { cachedIp = it }
                } finally {
                    conn.disconnect()
                }
            }
        } catch (e: Exception) {
            Log.w(TAG, "Public IP alınamadı: ${e.message}")
            null
        }
    }

    /**
     * Aktif ağ bağlantısının hücresel (mobil veri) olup olmadığını kontrol eder.
     * Hücresel bağlantıda birçok kullanıcı aynı IP'yi paylaşabilir —
     * bu IP'ye dayalı misafir kilidi kullanıcıları birbirinden kilitler,
     * bu yüzden misafir IP kontrolü hücresel bağlantıda atlanır.
     */
    fun isCellular(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return false
        val network = cm.activeNetwork ?: return false
        val caps = cm.getNetworkCapabilities(network) ?: return false
        return caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
    }

    private fun ipToKey(ip: String): String =
        ip.replace('.', '_').replace(':', '_').replace('/', '_')

    /** Oturum kontrolünün sonucu. */
    sealed class SessionCheckResult {
        object OK : SessionCheckResult()
        /** Aynı hesap başka bir cihazda aktif. */
        data class AccountConflict(val deviceModel: String) : SessionCheckResult()
        /** Bu IP'den son 5 dakika içinde aktif misafir oturumu var. */
        object GuestIpConflict : SessionCheckResult()
    }

    // ─── Firestore: Kayıtlı kullanıcılar ────────────────────────────────────

    suspend fun checkSession(
        context: Context,
        db: FirebaseFirestore,
        uid: String
    ): SessionCheckResult {
        val myDeviceId = getDeviceId(context)
        val now        = System.currentTimeMillis()

        return try {
            val snap     = db.collection("activeSessions").document(uid).get().await()
            if (snap.exists()) {
                // A missing lastSeen becomes 0, so the record counts as long expired.
                val lastSeen       = snap.getTimestamp("lastSeen")?.toDate()?.time ?: 0L
                val existingDevice = snap.getString("deviceId") ?: ""
                // A conflict needs both a fresh lastSeen and a different device. The same device
                // logging in again always passes. Example: lastSeen 240000 ms ago is under 300000
                // ms, so another device causes a conflict.
                if ((now - lastSeen) < SESSION_TIMEOUT_MS && existingDevice != myDeviceId) {
                    val deviceModel = snap.getString("deviceModel") ?: "başka cihaz"
                    return SessionCheckResult.AccountConflict(deviceModel)
                }
            }
            SessionCheckResult.OK
        } catch (e: Exception) {
            // A read failure lets the login through rather than blocking the user.
            Log.w(TAG, "activeSessions okuma hatası (izin veriliyor): ${e.message}")
            SessionCheckResult.OK
        }
    }

    suspend fun writeSession(context: Context, db: FirebaseFirestore, uid: String) {
        val now         = Timestamp.now()
        val deviceModel = "${Build.MANUFACTURER} ${Build.MODEL}".trim()
        try {
            // set replaces the whole document, so loginTime is reset on every write.
            db.collection("activeSessions").document(uid).set(
                mapOf(
                    "deviceId"    to getDeviceId(context),
                    "deviceModel" to deviceModel,
                    "lastSeen"    to now,
                    "loginTime"   to now
                )
            ).await()
        } catch (e: Exception) {
            Log.w(TAG, "activeSessions yazma hatası: ${e.message}")
        }
    }

    suspend fun heartbeat(context: Context, db: FirebaseFirestore, uid: String) {
        try {
            // Firestore update fails on a missing document, so a heartbeat after clearSession does
            // not recreate it. The error is only logged.
            db.collection("activeSessions").document(uid)
                .update("lastSeen", Timestamp.now()).await()
        } catch (e: Exception) {
            Log.w(TAG, "Heartbeat hatası: ${e.message}")
        }
    }

    suspend fun clearSession(context: Context, db: FirebaseFirestore, uid: String) {
        try {
            val snap = db.collection("activeSessions").document(uid).get().await()
            // Delete only when this device wrote the document. If a later login from another
            // device replaced it, signing out here leaves that session alone.
            if (snap.getString("deviceId") == getDeviceId(context)) {
                db.collection("activeSessions").document(uid).delete().await()
            }
        } catch (e: Exception) {
            Log.w(TAG, "clearSession hatası: ${e.message}")
        }
    }

    // ─── RTDB: Misafir kullanıcılar — IP bazlı oturum ────────────────────────
    //
    // Yapı: guestSessions/{publicIp_ile_key_yapilmis}/{ { uid, lastSeen } }

    /**
     * Misafir oturumu sorgulama — aynı IP'den son 5 dakika içinde görülmüş
     * bir misafir oturumu varsa çakışma döner.
     *
     * Hücresel bağlantıda IP kontrolü atlanır.
     */
    suspend fun checkGuestSession(
        context: Context,
        database: FirebaseDatabase
    ): SessionCheckResult {
        // Hücresel bağlantıda IP kontrolü kullanılmaz — aynı IP'yi paylaşan
        // kullanıcılar yanlış pozitif üretir.
        if (isCellular(context)) {
            Log.d(TAG, "Misafir: hücresel bağlantı — IP kontrolü atlandı")
            return SessionCheckResult.OK
        }

        // If the IP cannot be fetched, the guest is allowed in.
        val ip = getPublicIp() ?: return SessionCheckResult.OK
        val now = System.currentTimeMillis()

        return try {
            val snap = database
                .getReference("guestSessions/${ipToKey(ip)}")
                .get()
                .await()

            // Kayıt varsa ve süre dolmamışsa = aktif oturum var = çakışma.
            if (snap.exists()) {
                // A missing lastSeen becomes 0, so a node without it never causes a conflict.
                val lastSeen = snap.child("lastSeen").getValue(Long::class.java) ?: 0L
                if ((now - lastSeen) < SESSION_TIMEOUT_MS) {
                    Log.d(TAG, "Misafir IP çakışması: $ip lastSeen=${now - lastSeen}ms önce")
                    return SessionCheckResult.GuestIpConflict
                }
            }
            SessionCheckResult.OK
        } catch (e: Exception) {
            Log.w(TAG, "guestSessions RTDB okuma hatası (izin veriliyor): ${e.message}")
            SessionCheckResult.OK
        }
    }

    suspend fun writeGuestSession(context: Context, database: FirebaseDatabase, uid: String) {
        // Hücresel bağlantıda IP kilidi kullanılmaz — aynı IP'yi paylaşan
        // tüm kullanıcılar aynı IP'den misafir oturumu açmış gibi görünüyor.
        if (isCellular(context)) return

        val ip = cachedIp ?: getPublicIp() ?: return
        try {
            database.getReference("guestSessions/${ipToKey(ip)}").setValue(
                mapOf(
                    "uid"      to uid,
                    "lastSeen" to System.currentTimeMillis()
                )
            ).await()
            Log.d(TAG, "Misafir oturumu RTDB'ye yazıldı: $ip uid=$uid")
        } catch (e: Exception) {
            Log.w(TAG, "guestSessions RTDB yazma hatası: ${e.message}")
        }
    }

    suspend fun heartbeatGuest(context: Context, database: FirebaseDatabase) {
        if (isCellular(context)) return
        val ip = cachedIp ?: getPublicIp() ?: return
        try {
            // Writing only the child creates the node if it was removed, but without uid.
            // clearGuestSession then never deletes it.
            database.getReference("guestSessions/${ipToKey(ip)}/lastSeen")
                .setValue(System.currentTimeMillis()).await()
        } catch (e: Exception) {
            Log.w(TAG, "Misafir heartbeat RTDB hatası: ${e.message}")
        }
    }

    suspend fun clearGuestSession(
        context: Context,
        database: FirebaseDatabase,
        uid: String
    ) {
        // The cache is cleared first so the lookup below fetches the current public IP. If the
        // network changed, the key checked is the new one, not the one stored earlier.
        cachedIp = null
        val ip = getPublicIp() ?: return
        try {
            val snap = database.getReference("guestSessions/${ipToKey(ip)}")
                .get().await()
            val storedUid = snap.child("uid").getValue(String::class.java) ?: ""
            // Delete only if this guest still owns the node. Another guest behind the same IP may
            // have overwritten it, and their session must stay.
            if (storedUid == uid) {
                database.getReference("guestSessions/${ipToKey(ip)}")
                    .removeValue().await()
                Log.d(TAG, "Misafir oturumu RTDB'den silindi: $ip")
            }
        } catch (e: Exception) {
            Log.w(TAG, "clearGuestSession RTDB hatası: ${e.message}")
        }
    }
}
