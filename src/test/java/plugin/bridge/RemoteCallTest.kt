/*
 * Runs the wrapper's perform against a local Binder under Robolectric and checks the parcel it
 * sends. It must be one one-way transaction with code 1, carrying the interface token, a presence
 * flag and the request's own writes, with nothing left over. The completion must be set only after
 * the transaction, to a null result.
 */
package plugin.bridge

import android.os.Binder
import android.os.IBinder
import android.os.Parcel

import model.ParcelRequest

import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

import remote.RemoteClient

import tasks.CompletionSource

@RunWith(RobolectricTestRunner::class)
class RemoteCallTest {
    private class Request : ParcelRequest {
        override fun describeContents(): Int = 0

        override fun writeToParcel(
            dest: Parcel,
            flags: Int,
        ) {
            dest.writeString("request")
        }
    }

    // Reads each transaction as perform writes it and notes whether the completion was already set.
    private class Service(
        private val completion: CompletionSource,
    ) : Binder("remote.Service") {
        val seen = ArrayList<Any?>()

        override fun onTransact(
            code: Int,
            data: Parcel,
            reply: Parcel?,
            flags: Int,
        ): Boolean {
            // Fails unless the parcel starts with the descriptor that ServiceProxy read from this
            // same binder.
            data.enforceInterface("remote.Service")
            // 1 when a request was written and 0 for a null one; the string is read only after a
            // 1.
            val present = data.readInt()
            // dataAvail of 0 shows nothing follows the request, and isComplete records whether the
            // completion was already set while the transaction ran.
            seen.addAll(listOf(code, flags, present, if (present == 1) data.readString() else null, data.dataAvail(), completion.isComplete))
            return true
        }
    }

    private fun perform(request: ParcelRequest?): List<Any?> {
        val completion = CompletionSource()
        val service = Service(completion)
        TaggedWrapper(19, request).perform(RemoteClient(service), completion)
        assertTrue(completion.isComplete)
        assertNull(completion.result)
        return service.seen
    }

    @Test
    fun performSendsOneOneWayTransactionThenCompletes() {
        assertEquals(listOf(1, IBinder.FLAG_ONEWAY, 1, "request", 0, false), perform(Request()))
        // A null request sends only the 0 flag, still as one one-way transaction.
        assertEquals(listOf(1, IBinder.FLAG_ONEWAY, 0, null, 0, false), perform(null))
    }
}
