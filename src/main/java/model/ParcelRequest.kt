package model

import android.os.Parcelable

// The request that a remote call writes into its parcel.
interface ParcelRequest : Parcelable
