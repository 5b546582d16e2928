/*
 * Runs every service check concurrently and waits for all of them, then applies the results only
 * if requestTime still equals owner.lastRequestTime, so a batch overtaken by a newer request is
 * dropped. Each result is stored in the owner's health maps under the service id. When a binding
 * exists, the runner ends a flagged manual refresh and then redraws the list in the selected mode.
 */
package app.chat.ui

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.CoroutineScope
import service.ChatFragment

class HealthCheckRunner(private val checks: ArrayList<ServiceItem>, private val requestTime: Long, private val owner: ChatFragment) : suspend (CoroutineScope) -> Unit {
    // Java launches the runner as a coroutine block.
    override suspend fun invoke(scope: CoroutineScope) = run()

    suspend fun run() {
            // coroutineScope suspends until every async child finishes; awaitAll keeps the order
            // of checks, and one failing check cancels the others and rethrows here.
            val checkedItems = coroutineScope {
                checks.map { svc ->
                    async { TimedHealthCheck(owner, svc).run() }
                }.awaitAll()
            }
            
            // Only update if this is still the latest request
            if (requestTime == owner.lastRequestTime) {
                for (res in checkedItems) {
                    val svc = res.first
                    val healthStatus = res.second
                    val duration = res.third
                    
                    // Results are keyed by id, so if two checks share an id, the later one in
                    // checks wins.
                    owner.healthResults[svc.id] = healthStatus
                    if (healthStatus == HealthStatus.AVAILABLE) {
                        owner.healthResponseTimes[svc.id] = duration
                    } else {
                        // Removing the entry means an unavailable service keeps no stale response
                        // time from an earlier run.
                        owner.healthResponseTimes.remove(svc.id)
                    }
                }
                
                // Copying the binding into a local lets the null check smart-cast it.
                val currentBinding = owner.binding
                if (currentBinding != null) {
                    // Stop manual refresh icon
                    val isManualRefreshing = owner.refreshing
                    if (isManualRefreshing) {
                        owner.updatedAt = System.currentTimeMillis()
                        owner.refreshing = false
                        owner.updateTexts()
                        
                        currentBinding.refreshIcon.clearAnimation()
                        currentBinding.refreshButton.isEnabled = true
                        currentBinding.refreshButton.alpha = 1.0f
                    }
                    // The list is redrawn whenever a binding exists, even if no manual refresh was
                    // running.
                    owner.updateServiceList(owner.selectedServiceMode)
                }
            }
    }
}
