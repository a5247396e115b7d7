package dart

import java.nio.ByteBuffer

/**
 * The buffer may be null: the messenger replies null when no handler is set.
 */
fun interface EngineReply {
    fun reply(reply: ByteBuffer?)
}

// The delegate of the text-message handler.
interface EngineListener
