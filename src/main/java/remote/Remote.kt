package remote

import android.os.IBinder

import binder.BinderProxy

class ServiceProxy(
    remote: IBinder,
) : BinderProxy(remote, remote.interfaceDescriptor!!)

// A client connected to the service on the binder.
class RemoteClient(
    private val binder: IBinder,
) : com.google.android.gms.common.internal.a_2() {
    override fun q(): Any? = ServiceProxy(binder)
}
