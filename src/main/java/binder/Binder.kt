package binder

import android.os.IBinder

// A remote binder and the interface descriptor that its parcels start with.
open class BinderProxy(
    val remote: IBinder,
    val descriptor: String,
)
