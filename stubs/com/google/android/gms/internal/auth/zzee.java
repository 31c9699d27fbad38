// Stand-in for protobuf's ByteString: byte access and the range check of a slice.
package com.google.android.gms.internal.auth;

abstract class zzee {
    abstract byte zza(int index);

    abstract byte zzb(int index);

    abstract int zzd();

    static int zzi(int start, int end, int size) {
        if (start < 0 || end < start || end > size) {
            throw new IndexOutOfBoundsException("Range [" + start + ", " + end + ") out of 0.." + size);
        }
        return end - start;
    }
}
