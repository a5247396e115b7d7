package messaging

import engine.TaskQueueHandle

import java.nio.ByteBuffer

// Sends binary messages on named channels and routes the messages that arrive to their handlers.
interface Messenger {
    fun send(
        s: String,
        buffer: ByteBuffer?,
    )

    fun sendWithReply(
        s: String,
        buffer: ByteBuffer?,
        reply: ReplyCallback?,
    )

    fun setMessageHandler(
        s: String,
        handler: BinaryHandler?,
    )

    fun setQueuedMessageHandler(
        s: String,
        handler: BinaryHandler?,
        taskQueue: TaskQueueHandle?,
    )

    fun createTaskQueue(options: QueueOptions): TaskQueueHandle
}

// Nothing is read from the options: every queue runs its handlers in order on one thread.
class QueueOptions
