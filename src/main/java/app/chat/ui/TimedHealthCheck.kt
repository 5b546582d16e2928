/*
 * Probes one service URL on the IO dispatcher and returns the item, the probe status and the
 * elapsed milliseconds. The time is measured with elapsedRealtime, so wall-clock changes don't
 * skew it.
 */
package app.chat.ui

import android.os.SystemClock
import app.net.NetworkCache
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import service.ChatFragment

internal class TimedHealthCheck(private val owner: ChatFragment, private val item: ServiceItem) {
    suspend fun run(): Triple<ServiceItem, HealthStatus, Long> {
                    val start = SystemClock.elapsedRealtime()
                    val client = owner.servicesClient
    val status = withContext(Dispatchers.IO) { checkHealth(item, client) }
                    // The duration also includes the time spent switching dispatchers.
                    val duration = SystemClock.elapsedRealtime() - start
                    return Triple(item, status, duration)
    }

    private fun checkHealth(item: ServiceItem, client: NetworkCache): HealthStatus {
        return client.probe(item.url)
    }
}
