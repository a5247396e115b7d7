/*
 * Drives the wrapper as a Messenger over an EngineMessenger and checks how messages are routed.
 * The echo channel must get its buffer back, and missing or removed handlers must be answered
 * null. Queued handlers must run on the queue's own thread. Method calls on the keyboard, mouse
 * cursor and localization paths must reach Hooks, and their answers come back as codec envelopes
 * of success, error or not implemented.
 */
package plugin.bridge

import channels.PlatformHooks
import channels.ReplyingResult

import dart.EngineMessenger

import handlers.HandlerHost

import messaging.CallChannel
import messaging.ChannelCall
import messaging.Messenger
import messaging.QueueOptions
import messaging.StandardCodec

import java.nio.ByteBuffer
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MessagingTest {
    /**
     * The codec writes a call as [method, arguments]. Replies decode to [result] on success or
     * [code, message, details] on error, which is why the expected values below are nested lists.
     */
    private val codec = StandardCodec.instance

    private class Hooks(
        private val failure: Exception? = null,
    ) : PlatformHooks {
        val calls = ArrayList<Any?>()

        /**
         * Returns the hooks object itself, so anything that reads cursorHandler and calls
         * activateSystemCursor records into this same calls list.
         */
        override val cursorHandler: Any? get() = this

        override fun getStringResource(
            key: String,
            locale: String?,
        ): String? {
            calls.add(listOf(key, locale))
            return "value of $key"
        }

        override fun activateSystemCursor(kind: String?) {
            calls.add(kind)
            // The kind is recorded before the throw, so a failing call still shows up in calls.
            failure?.let { throw it }
        }
    }

    private fun sendCall(
        messenger: Messenger,
        channel: String,
        kind: String,
    ): List<Any?> {
        val replies = ArrayList<Any?>()
        // A HashMap, because the codec writes with Java serialization and every value must be
        // Serializable.
        val call = ChannelCall("activateSystemCursor", hashMapOf("kind" to kind))
        // With no task queue, EngineMessenger runs the handler and its reply on the calling
        // thread, so replies is filled before it is returned; a null reply decodes to null.
        messenger.sendWithReply(channel, codec.encodeMethodCall(call)) { replies.add(codec.decodeMessage(it)) }
        return replies
    }

    @Test
    fun messengerRoutesMessagesAndReplies() {
        // The wrapper with tag 0 around an EngineMessenger serves as the Messenger; handlers run
        // inline, so the lists can be checked right after each send.
        val messenger: Messenger = TaggedWrapper(0, EngineMessenger())
        val received = ArrayList<ByteBuffer?>()
        messenger.setMessageHandler("echo") { buffer, reply ->
            received.add(buffer)
            reply.reply(buffer)
        }
        val replies = ArrayList<ByteBuffer?>()
        val hello = ByteBuffer.wrap(byteArrayOf(1, 2))
        messenger.sendWithReply("echo", hello) { replies.add(it) }
        val plain = ByteBuffer.wrap(byteArrayOf(3))
        messenger.send("echo", plain)
        // send reaches the handler like sendWithReply, but gives no reply callback, so replies
        // gains nothing from it.
        assertEquals(listOf(hello, plain), received)
        // No handler is set on none, so EngineMessenger replies null at once and received is
        // untouched.
        messenger.sendWithReply("none", hello) { replies.add(it) }
        // Passing null removes the handler, so the next message to echo is answered null as well.
        messenger.setMessageHandler("echo", null)
        messenger.sendWithReply("echo", hello) { replies.add(it) }
        // hello comes from the echo, then come the null replies for none and for the removed echo
        // handler.
        assertEquals(listOf(hello, null, null), replies)
        assertEquals(2, received.size)
    }

    @Test
    fun queuedHandlerRunsOnTheQueueThread() {
        val messenger: Messenger = TaggedWrapper(0, EngineMessenger())
        // EngineMessenger backs each queue with a single-thread executor, so all tasks on it share
        // one thread.
        val queue = messenger.createTaskQueue(QueueOptions())
        val queueThread = CompletableFuture<Thread>()
        // Records that thread by running a task directly on the queue's executor.
        queue.executor.execute { queueThread.complete(Thread.currentThread()) }
        val handlerThread = CompletableFuture<Thread>()
        messenger.setQueuedMessageHandler("queued", { _, reply ->
            handlerThread.complete(Thread.currentThread())
            reply.reply(null)
        }, queue)
        messenger.send("queued", null)
        // The timed gets make a handler that never runs fail the test instead of hanging it.
        assertSame(queueThread.get(5, TimeUnit.SECONDS), handlerThread.get(5, TimeUnit.SECONDS))
        // The handler must not have run inline on the test thread.
        assertNotSame(Thread.currentThread(), handlerThread.get())
    }

    @Test
    fun keyboardCallsComeBackToTheWrapper() {
        val messenger: Messenger = TaggedWrapper(0, EngineMessenger())
        val keyboard = TaggedWrapper(messenger)
        val hooks = Hooks()
        // The delegate is set after construction, so this passes only if the delegate is read when
        // each call arrives.
        keyboard.delegate = hooks
        // [true] is the success envelope holding true, for an activateSystemCursor call with kind
        // basic on the flutter/keyboard channel.
        assertEquals(listOf(listOf(true)), sendCall(messenger, "flutter/keyboard", "basic"))
        assertEquals(listOf("basic"), hooks.calls)
    }

    @Test
    fun mouseCursorCallReachesTheCursorHandlerAndRepliesOneErrorWhenItFails() {
        val messenger: Messenger = TaggedWrapper(0, EngineMessenger())
        val hooks = Hooks()
        val channel = CallChannel(messenger, "flutter/mousecursor", codec)
        // The wrapper with tag 40 is the CallHandler; CallChannel decodes each message into a
        // ChannelCall and answers through a ReplyingResult.
        channel.setCallHandler(TaggedWrapper(40, hooks))
        assertEquals(listOf(listOf(true)), sendCall(messenger, "flutter/mousecursor", "click"))
        assertEquals(listOf("click"), hooks.calls)
        // Setting a handler on the same channel name replaces the first one; these new hooks throw
        // from activateSystemCursor.
        channel.setCallHandler(TaggedWrapper(40, Hooks(RuntimeException("boom"))))
        // Exactly one error envelope: code error, the exception message boom after a fixed prefix,
        // and null details.
        val expected = listOf(listOf("error", "Error when setting cursors: boom", null))
        assertEquals(expected, sendCall(messenger, "flutter/mousecursor", "click"))
    }

    private fun localize(
        method: String,
        arguments: JSONObject,
        hooks: Hooks,
    ): List<Any?> {
        // The host's inner wrapper holds null; the answers below come from the hooks set as
        // localizationHandler.
        val host = HandlerHost(TaggedWrapper(0, null))
        host.localizationHandler = hooks
        val replies = ArrayList<Any?>()
        // The reply is given as a lambda, so each envelope the result writes is decoded at once
        // into replies.
        val result = ReplyingResult(codec) { replies.add(codec.decodeMessage(it)) }
        // The wrapper with tag 28 wraps the host and takes the call directly, with a JSONObject as
        // the arguments.
        TaggedWrapper(28, host).onMethodCall(ChannelCall(method, arguments), result)
        return replies
    }

    @Test
    fun localizationAnswersFromTheStringResources() {
        val hooks = Hooks()
        val method = "Localization.getStringResource"
        // Key title and locale fr reach getStringResource, and its value of title comes back in a
        // success envelope.
        assertEquals(listOf(listOf("value of title")), localize(method, JSONObject("""{"key":"title","locale":"fr"}"""), hooks))
        // With no locale in the JSON, the hook receives null for it, as the calls list then shows.
        localize(method, JSONObject("""{"key":"body"}"""), hooks)
        assertEquals(listOf(listOf("title", "fr"), listOf("body", null)), hooks.calls)
        // With no key, org.json reports No value for key, and that failure comes back as an error
        // envelope without reaching the hook.
        assertEquals(listOf(listOf("error", "No value for key", null)), localize(method, JSONObject("{}"), hooks))
        // An unknown method is answered as not implemented, a null reply that decodes to null.
        assertEquals(listOf(null), localize("Localization.other", JSONObject("{}"), hooks))
        // Only the two getStringResource calls above reached the hooks.
        assertEquals(2, hooks.calls.size)
    }
}
