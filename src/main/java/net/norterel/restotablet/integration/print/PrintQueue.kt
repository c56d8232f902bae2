/*
 * Runs print jobs one at a time. enqueue drops each builder into an unbounded channel, and a
 * single consumer coroutine, started when the object is first used, takes them out in order and
 * calls process. process gets the builder's printer, attaches a PrintJobListener that holds the
 * suspended continuation, and launches finishPrinter on the IO dispatcher. The consumer stays
 * suspended until a listener callback fires or finishPrinter throws, so the next job starts only
 * after that.
 */
package net.norterel.restotablet.integration.print

import android.util.Log
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import net.norterel.restotablet.integration.exception.PrintException

object PrintQueue {
    /**
     * SupervisorJob keeps a failing finishPrinter() coroutine from cancelling the consumer loop, so later
     * jobs still run.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * Capacity is unlimited, so trySend in enqueue does not suspend and does not drop jobs while
     * the channel is open.
     */
    private val queue = Channel<PrinterBuilder>(Channel.UNLIMITED)

    init {
        scope.launch {
            // The loop suspends while the channel is empty and calls process for one builder at a
            // time.
            for (builder in queue) {
                process(builder)
            }
        }
    }

    fun enqueue(builder: PrinterBuilder) {
        Log.d("PrintQueue", "Enqueuing a new print job.")
        // trySend is not a suspend function, so callers outside a coroutine can enqueue jobs.
        queue.trySend(builder)
    }

    private suspend fun process(builder: PrinterBuilder) {
        Log.d("PrintQueue", "Processing a print job, waiting for completion...")
        
        try {
            val printer = builder.getPrinter()
            if (printer == null) {
                Log.e("PrintQueue", "Printer object inside builder is null. Aborting.")
                // Returning here skips the suspension, and the loop moves on to the next builder
                // without calling any listener.
                return
            }

            // This will suspend the coroutine until the continuation is resumed by the listener
            suspendCancellableCoroutine<Unit> { cont ->
                printer.addListener(PrintJobListener(builder, cont))
                // Run finishPrinter() in its own coroutine; a synchronous failure still resumes the queue
                scope.launch(Dispatchers.IO) {
                    try {
                        printer.finishPrinter()
                    } catch (e: Exception) {
                        Log.e("PrintQueue", "printer.finishPrinter() threw a synchronous exception.", e)
                        // The isActive check keeps the continuation from being resumed twice if a
                        // listener callback already resumed it.
                        if (cont.isActive) {
                            cont.resume(Unit)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Errors from getPrinter or addListener are logged and swallowed here, so the consumer
            // loop keeps running.
            Log.e("PrintQueue", "Print job coroutine failed with exception.", e)
        }
        
        Log.d("PrintQueue", "Job complete. Queue can now process the next item.")
    }

    /**
     * Notifies the builder's own listener first, then resumes the suspended process call.
     */
    private class PrintJobListener(
        private val builder: PrinterBuilder,
        private val cont: CancellableContinuation<Unit>
    ) : net.norterel.restotablet.integration.print.PrintJobListener {

        override fun onFailure(e: PrintException) {
            Log.e("PrintQueue", "Print job failed.", e)
            builder.getPrinterListener()?.onFailure(e)
            // The guard makes sure only the first of onFailure, onSuccess or the finishPrinter
            // catch resumes the queue.
            if (cont.isActive) {
                cont.resume(Unit)
            }
        }

        override fun onSuccess() {
            Log.d("PrintQueue", "Print job finished successfully.")
            builder.getPrinterListener()?.onSuccess()
            if (cont.isActive) {
                cont.resume(Unit)
            }
        }
    }
}
