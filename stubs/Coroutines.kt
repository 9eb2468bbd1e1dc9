// Stand-in for kotlinx.coroutines: delay suspends on a timer without blocking a thread.
package kotlinx.coroutines

import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

interface CoroutineScope

private val timer = Executors.newSingleThreadScheduledExecutor { Thread(it, "delay").apply { isDaemon = true } }

/**
 * Unlike kotlinx.coroutines, this delay ignores cancellation.
 */
suspend fun delay(timeMillis: Long) = suspendCoroutine { continuation ->
  timer.schedule({ continuation.resume(Unit) }, timeMillis, TimeUnit.MILLISECONDS)
}
