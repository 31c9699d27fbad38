// Stand-in for protobuf's list base: an AbstractList whose mutators check that it is still mutable.
package com.google.android.gms.internal.auth;

import java.util.AbstractList;

abstract class zzdq extends AbstractList<Object> {
    private boolean mutable = true;

    final void zza() {
        if (!mutable) {
            throw new UnsupportedOperationException();
        }
    }

    final void zzb() {
        mutable = false;
    }
}
