// Stand-in for protobuf's internal helpers: the null check and the boolean hash.
package com.google.android.gms.internal.auth;

final class zzez {
    static <T> T zze(T value) {
        if (value == null) {
            throw new NullPointerException();
        }
        return value;
    }

    static int zza(boolean value) {
        return Boolean.hashCode(value);
    }
}
