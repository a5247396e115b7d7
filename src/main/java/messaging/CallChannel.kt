package messaging

import channels.ReplyingResult

// A named channel of method calls: each message is decoded as a call and answered through its own reply.
class CallChannel(
    private val messenger: Messenger,
    private val name: String,
    private val codec: StandardCodec,
) {
    /**
     * Null clears the channel; otherwise each message gets its own ReplyingResult bound to that
     * message's reply.
     */
    fun setCallHandler(handler: CallHandler?) {
        if (handler == null) {
            messenger.setMessageHandler(name, null)
        } else {
            messenger.setMessageHandler(name) { buffer, reply ->
                handler.onMethodCall(codec.decodeMethodCall(buffer), ReplyingResult(codec, reply))
            }
        }
    }
}
