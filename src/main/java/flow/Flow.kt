/*
 * Declares the suspending sink and stream that values flow through, and AtomicState, whose value
 * is swapped by compare-and-set.
 */
package flow

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

interface ValueSink {
    suspend fun emit(value: Any?)
}

interface ValueStream {
    suspend fun collectInto(sink: ValueSink)
}

// A value that is swapped by compare-and-set through the field updater.
class AtomicState(
    @Volatile @JvmField var value: Any?,
) {
    fun compareAndSet(
        expected: Any?,
        update: Any?,
    ): Boolean = updater.compareAndSet(this, expected, update)

    companion object {
        // newUpdater finds the field named value by reflection and needs it to be a volatile
        // reference field, which @Volatile and @JvmField provide.
        val updater: AtomicReferenceFieldUpdater<AtomicState, Any> =
            AtomicReferenceFieldUpdater.newUpdater(AtomicState::class.java, Any::class.java, "value")
    }
}
