// Stand-in for Play services' client base: the served class hands out its service only to a
// client connected to Play services, which is not here. getService() hands out the client's.
package com.google.android.gms.common.internal

abstract class BaseGmsClient {
    abstract fun getService(): Any?
}
