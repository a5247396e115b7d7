/*
 * Checks two wrapper behaviors under Robolectric. Versioned state starts Unset, skips data older
 * than what it holds and keeps a FinalState for good. Value streams built from a lambda hand their
 * emitted values to a collector in order, directly or through a HandlerHost, and refuse emits from
 * another coroutine context or after collection ended.
 */
package plugin.bridge

import flow.ValueSink

import handlers.HandlerHost

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

import store.DataState
import store.FailedState
import store.FinalState
import store.Unset

@RunWith(RobolectricTestRunner::class)
class StateAndStreamTest {
    @Test
    fun versionedStateKeepsTheNewestAndEndsAtFinal() {
        val wrapper = TaggedWrapper(24)
        assertSame(Unset.instance, wrapper.getState())
        wrapper.setState(DataState("a", 3))
        val five = DataState("b", 5)
        wrapper.setState(five)
        // Version 2 is below the held version 5, so five stays.
        wrapper.setState(DataState("c", 2))
        assertSame(five, wrapper.getState())
        wrapper.setState(FailedState(RuntimeException(), 6))
        val one = DataState("d", 1)
        // The test expects version 1 to replace the state once the failure at version 6 was set,
        // even though it is older than five.
        wrapper.setState(one)
        assertSame(one, wrapper.getState())
        val final = FinalState(RuntimeException())
        wrapper.setState(final)
        // Version 9 is still below FinalState's Int.MAX_VALUE, and the final state is kept.
        wrapper.setState(DataState("e", 9))
        assertSame(final, wrapper.getState())
    }

    private fun collect(stream: TaggedWrapper): List<Any?> {
        val values = ArrayList<Any?>()
        // runBlocking waits until the stream has finished, so values is complete when it is
        // returned.
        runBlocking {
            stream.collectInto(
                object : ValueSink {
                    override suspend fun emit(value: Any?) {
                        values.add(value)
                    }
                },
            )
        }
        return values
    }

    @Test
    fun streamHandsOnTheEmittedValuesInOrder() {
        val stream =
            TaggedWrapper {
                emit(1)
                emit("two")
                emit(null)
            }
        assertEquals(listOf(1, "two", null), collect(stream))
        // Through a HandlerHost inside a wrapper with tag 3, the same values arrive in the same
        // order.
        assertEquals(listOf(1, "two", null), collect(TaggedWrapper(3, HandlerHost(stream))))
    }

    @Test
    fun streamRefusesEmitsFromAnotherContextOrAfterTheEnd() {
        // withContext moves emit to Dispatchers.Default, a different coroutine context, and the
        // collector must then see IllegalStateException, the type that Kotlin's check throws.
        val elsewhere = TaggedWrapper { withContext(Dispatchers.Default) { emit(1) } }
        assertThrows(IllegalStateException::class.java) { collect(elsewhere) }
        var leaked: ValueSink? = null
        // The sink escapes the lambda; emitting on it after collect returned must also throw
        // IllegalStateException.
        collect(TaggedWrapper { leaked = this })
        assertThrows(IllegalStateException::class.java) { runBlocking { leaked!!.emit(1) } }
    }
}
