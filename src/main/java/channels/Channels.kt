package channels

import dart.EngineReply

import messaging.ChannelResult
import messaging.StandardCodec

// Answers one method call through the reply of the message that carried it.
class ReplyingResult(
    private val codec: StandardCodec,
    private val reply: EngineReply,
) : ChannelResult {
    fun success(result: Any?) {
        // The result is wrapped in a one-element list, so a null result still encodes as [null].
        reply.reply(codec.encodeSuccessEnvelope(result))
    }

    fun error(
        code: String,
        message: String?,
        details: Any?,
    ) {
        reply.reply(codec.encodeErrorEnvelope(code, message, details))
    }

    fun notImplemented() {
        // A bare null reply, not an envelope, is what tells notImplemented apart from a success
        // with a null result.
        reply.reply(null)
    }
}

fun interface MessageReply {
    fun reply(reply: Any?)
}

// The handlers a caller hands in for the platform channels.
interface PlatformHooks {
    val cursorHandler: Any?

    fun getStringResource(
        key: String,
        locale: String?,
    ): String?

    fun activateSystemCursor(kind: String?)
}
