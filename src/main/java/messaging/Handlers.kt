/*
 * Declares the fun interfaces that take binary messages, their replies, method calls and decoded
 * messages, so each can be written as a lambda. It also declares ChannelCall, which pairs a method
 * name with its arguments.
 */
package messaging

import channels.MessageReply

import dart.EngineReply

import java.nio.ByteBuffer

fun interface BinaryHandler {
    fun handleBinary(
        buffer: ByteBuffer?,
        reply: EngineReply,
    )
}

fun interface ReplyCallback {
    fun reply(buffer: ByteBuffer?)
}

fun interface CallHandler {
    fun onMethodCall(
        call: ChannelCall,
        result: ChannelResult,
    )
}

fun interface BasicHandler {
    fun onMessage(
        message: Any?,
        reply: MessageReply,
    )
}

class ChannelCall(
    val method: String,
    val arguments: Any?,
)

// What a method call is answered through; the answering side is channels.ReplyingResult.
interface ChannelResult
