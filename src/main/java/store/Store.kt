/*
 * Models versioned store states. Data and failure states carry the version they are given, while
 * FinalState and the single Unset instance both report Int.MAX_VALUE, the highest possible
 * version.
 */
package store

import flow.ValueSink

abstract class StoreState(
    val version: Int,
)

class DataState(
    val value: Any?,
    version: Int,
) : StoreState(version)

class FailedState(
    val error: Throwable,
    version: Int,
) : StoreState(version)

class FinalState(
    val error: Throwable,
) : StoreState(Int.MAX_VALUE)

class Unset private constructor() : StoreState(Int.MAX_VALUE) {
    companion object {
        val instance = Unset()
    }
}

// Hands each value on unchanged.
class ForwardingSink(
    private val sink: ValueSink,
    private val kind: Int,
) : ValueSink {
    override suspend fun emit(value: Any?) {
        sink.emit(value)
    }
}
