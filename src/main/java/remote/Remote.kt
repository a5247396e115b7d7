package remote

import android.os.IBinder

import com.google.android.gms.common.internal.BaseGmsClient

import binder.BinderProxy

/**
 * A binder whose interfaceDescriptor is null fails here with NullPointerException.
 */
class ServiceProxy(
    remote: IBinder,
) : BinderProxy(remote, remote.interfaceDescriptor!!)

// A client connected to the service on the binder.
class RemoteClient(
    private val binder: IBinder,
) : BaseGmsClient() {
    override fun getService(): Any? = ServiceProxy(binder)
}
