package com.example.dayamayeni

import android.content.Context
import android.net.ConnectivityManager
import androidx.compose.ui.graphics.toAwtImage
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.captureToImage
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.sun.net.httpserver.HttpServer
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.File
import java.net.InetSocketAddress
import javax.imageio.ImageIO

/**
 * Starts MainActivity under Robolectric as the app starts, with the public-address lookup and the
 * track list pointed at a server on this machine, and shows what it composes in [rule].
 */
object AppHost {
    private val server: HttpServer by lazy {
        HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/ip") { ex -> reply(ex, "127.0.0.1") }
            createContext("/v1") { ex -> reply(ex, """{"documents":[]}""") }
            start()
        }
    }

    private fun reply(ex: com.sun.net.httpserver.HttpExchange, body: String) {
        val bytes = body.toByteArray()
        ex.sendResponseHeaders(200, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    fun pointAtThisMachine(): String {
        val base = "http://127.0.0.1:${server.address.port}"
        SessionManager.publicIpUrl = "$base/ip"
        MusicPlayerManager.firestoreRestBaseUrl = base
        return base
    }

    /** Makes [activity]'s active network use [transport] (a NetworkCapabilities.TRANSPORT_ value). */
    fun network(activity: MainActivity, transport: Int) {
        val cm = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(transport)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    /** Starts the app as on a new install and waits until the lobby greets the signed-in guest. */
    fun startApp(rule: ComposeContentTestRule): MainActivity {
        pointAtThisMachine()
        // Earlier tests in this process may have left a signed-in user and a guest session behind.
        FirebaseAuth.getInstance().signOut()
        FirebaseDatabase.getInstance().getReference("guestSessions").removeValue()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        rule.setContent { activity.content!!() }
        rule.waitUntil(20_000) {
            rule.onAllNodesWithText("Misafir", substring = true).fetchSemanticsNodes().isNotEmpty()
        }
        return activity
    }

    /** Draws what [rule] shows into target/app.png. */
    fun savePng(rule: ComposeContentTestRule): File {
        val file = File("target/app.png").absoluteFile
        ImageIO.write(rule.onRoot().captureToImage().toAwtImage(), "png", file)
        return file
    }
}
