package flowsupport

import flow.ValueSink

import kotlin.coroutines.CoroutineContext

// Forwards to the sink only from the coroutine context it is bound to, and only until it is released.
class GuardedSink(
    private val sink: ValueSink,
    private val context: CoroutineContext,
) : ValueSink {
    @Volatile
    private var released = false

    override suspend fun emit(value: Any?) {
        check(!released) { "The sink is used after the collection ended" }
        // Any switch of dispatcher, such as withContext(Dispatchers.Default), changes the context
        // and fails here.
        check(kotlin.coroutines.coroutineContext == context) {
            "The sink is used from another coroutine context than the collecting one"
        }
        sink.emit(value)
    }

    /**
     * After release every emit throws IllegalStateException, so a sink kept past its collection is
     * caught.
     */
    fun release() {
        released = true
    }
}

/**
 * Each marker is a distinct object that no user value can equal.
 */
object Markers {
    // Stored in place of a null value.
    val NULL_VALUE = Any()
}
