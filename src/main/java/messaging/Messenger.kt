package messaging

import engine.TaskQueueHandle

import java.nio.ByteBuffer

// Sends binary messages on named channels and routes the messages that arrive to their handlers.
interface Messenger {
    fun send(
        channel: String,
        buffer: ByteBuffer?,
    )

    fun sendWithReply(
        channel: String,
        buffer: ByteBuffer?,
        reply: ReplyCallback?,
    )

    fun setMessageHandler(
        channel: String,
        handler: BinaryHandler?,
    )

    fun setQueuedMessageHandler(
        channel: String,
        handler: BinaryHandler?,
        taskQueue: TaskQueueHandle?,
    )

    /**
     * In EngineMessenger each queue runs its handlers in order on a thread of its own, never the
     * caller's.
     */
    fun createTaskQueue(options: QueueOptions): TaskQueueHandle
}

// Nothing is read from the options: every queue runs its handlers in order on one thread.
class QueueOptions
