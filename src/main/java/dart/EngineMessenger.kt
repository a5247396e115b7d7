// Stand-in for the Dart engine's messenger, as the engine is not here: send hands each message to
// the handler set on its channel, on the handler's task queue if it has one; no handler replies null.
package dart

import engine.TaskQueueHandle

import messaging.BinaryHandler
import messaging.QueueOptions
import messaging.ReplyCallback

import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

class EngineMessenger {
    /**
     * One handler per channel: setting another replaces it, and null removes it.
     */
    private val handlers = ConcurrentHashMap<String, Pair<BinaryHandler, TaskQueueHandle?>>()

    fun setHandler(
        channel: String,
        handler: BinaryHandler?,
        taskQueue: TaskQueueHandle?,
    ) {
        if (handler == null) {
            handlers.remove(channel)
        } else {
            handlers[channel] = Pair(handler, taskQueue)
        }
    }

    /**
     * The options are ignored; each call makes its own single-thread executor, so handlers on one
     * queue run in order.
     */
    fun makeTaskQueue(options: QueueOptions): TaskQueueHandle = TaskQueueHandle(Executors.newSingleThreadExecutor())

    fun send(
        channel: String,
        buffer: ByteBuffer?,
        reply: ReplyCallback?,
    ) {
        val entry = handlers[channel]
        if (entry == null) {
            reply?.reply(null)
            return
        }
        val (handler, taskQueue) = entry
        // Without a queue the handler runs on the sender's thread before send returns; a queued
        // handler may reply after send returns.
        val task = Runnable { handler.handleBinary(buffer) { reply?.reply(it) } }
        if (taskQueue == null) {
            task.run()
        } else {
            taskQueue.executor.execute(task)
        }
    }
}
