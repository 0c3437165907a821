package com.example.dayamayeni

import android.content.Context
import android.util.Log
import androidx.compose.runtime.MutableState
import com.google.firebase.functions.FirebaseFunctions
import java.util.concurrent.CancellationException
import kotlinx.coroutines.tasks.await

// Oyun sunucusunun hamle fonksiyonu: oda, aksiyon, oyuncunun koltuğu ve aksiyonun verisi gider.
private suspend fun sendGameAction(
    functions: FirebaseFunctions,
    roomId: String,
    myPlayerIndex: MutableState<Int>,
    action: String,
    data: Map<String, Any?>
) {
    functions.getHttpsCallable("gameAction").call(
        mapOf("roomId" to roomId, "action" to action, "playerIndex" to myPlayerIndex.value, "data" to data)
    ).await()
}

/**
 * Hamleyi sunucuya gönderir; başarılıysa true. Ret ya da hata mesajı illegalActionMessage'a yazılır,
 * "wrong" sesi çalar ve false döner.
 */
suspend fun callAction(
    functions: FirebaseFunctions,
    roomId: String,
    context: Context,
    soundManager: GameSoundManager,
    pendingAction: MutableState<Boolean>,
    myPlayerIndex: MutableState<Int>,
    illegalActionMessage: MutableState<in String>,
    action: String,
    data: Map<String, Any?> = emptyMap()
): Boolean {
    pendingAction.value = true
    return try {
        sendGameAction(functions, roomId, myPlayerIndex, action, data)
        true
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Log.w("CallAction", "$action hatası: ${e.message}")
        // Sunucunun ret mesajı gösterilir; mesaj yoksa genel hata metni.
        illegalActionMessage.value = e.message ?: context.getString(R.string.warn_error)
        soundManager.play("wrong")
        false
    } finally {
        pendingAction.value = false
    }
}

// Atma oylaması aynı fonksiyona gider; hata yalnızca günlüğe yazılır.
suspend fun callKickAction(
    functions: FirebaseFunctions,
    roomId: String,
    myPlayerIndex: MutableState<Int>,
    action: String,
    data: Map<String, Any?>
): Boolean {
    return try {
        sendGameAction(functions, roomId, myPlayerIndex, action, data)
        true
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Log.w("CallAction", "$action hatası: ${e.message}")
        false
    }
}
