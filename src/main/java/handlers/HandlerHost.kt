/*
 * Passes each method call and each collection straight to the held wrapper, so a HandlerHost can
 * stand where a CallHandler or ValueStream is expected. No method in this class reads
 * localizationHandler; callers set it.
 */
package handlers

import flow.ValueSink
import flow.ValueStream

import messaging.CallHandler
import messaging.ChannelCall
import messaging.ChannelResult

import plugin.bridge.TaggedWrapper

// Hands calls and collections on to the wrapper it holds.
class HandlerHost(
    private val wrapper: TaggedWrapper,
) : CallHandler,
    ValueStream {
    var localizationHandler: Any? = null

    override fun onMethodCall(
        call: ChannelCall,
        result: ChannelResult,
    ) {
        wrapper.onMethodCall(call, result)
    }

    override suspend fun collectInto(sink: ValueSink) {
        wrapper.collectInto(sink)
    }
}
