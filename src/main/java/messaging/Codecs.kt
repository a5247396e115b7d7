package messaging

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.nio.ByteBuffer
import java.nio.charset.StandardCharsets

/**
 * Encodes values (null, String, numbers, Boolean, List and Map) with Java's object streams. A
 * method call is the list [method, arguments]; a success envelope is the list [result] and an
 * error envelope the list [code, message, details].
 */
class StandardCodec {
    fun encodeMessage(value: Any?): ByteBuffer {
        val bytes = ByteArrayOutputStream()
        // use closes the stream, which flushes its buffered block data before toByteArray reads
        // the bytes.
        ObjectOutputStream(bytes).use { it.writeObject(value) }
        return ByteBuffer.wrap(bytes.toByteArray())
    }

    /**
     * A null buffer, as sent for notImplemented or a channel without a handler, decodes to null.
     */
    fun decodeMessage(buffer: ByteBuffer?): Any? {
        if (buffer == null) {
            return null
        }
        // Reads from position to limit and leaves the position at the limit, so a buffer decodes
        // only once.
        val bytes = ByteArray(buffer.remaining()).also { buffer.get(it) }
        return ObjectInputStream(ByteArrayInputStream(bytes)).use { it.readObject() }
    }

    fun encodeMethodCall(call: ChannelCall): ByteBuffer = encodeMessage(arrayListOf(call.method, call.arguments))

    fun decodeMethodCall(buffer: ByteBuffer?): ChannelCall {
        // A message that is not a list, or whose first item is not a String, throws
        // ClassCastException.
        val list = decodeMessage(buffer) as List<*>
        return ChannelCall(list[0] as String, list[1])
    }

    fun encodeSuccessEnvelope(result: Any?): ByteBuffer = encodeMessage(arrayListOf(result))

    fun encodeErrorEnvelope(
        code: String,
        message: String?,
        details: Any?,
    ): ByteBuffer = encodeMessage(arrayListOf(code, message, details))

    companion object {
        val instance = StandardCodec()
    }
}

class TextCodec {
    companion object {
        /**
         * Decodes from position to limit and consumes the buffer like decodeMessage.
         */
        fun decode(buffer: ByteBuffer?): String? = buffer?.let { StandardCharsets.UTF_8.decode(it).toString() }
    }
}
