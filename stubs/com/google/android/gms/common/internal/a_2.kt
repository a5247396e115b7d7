// Stand-in for Play services' client base, which the served play-services-base does not hold
// under this name: a client connected to a service, which q() hands out.
package com.google.android.gms.common.internal

abstract class a_2 {
    abstract fun q(): Any?
}
