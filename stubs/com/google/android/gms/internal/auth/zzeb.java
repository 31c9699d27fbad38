// Stand-in for protobuf's literal ByteString over a whole byte array.
package com.google.android.gms.internal.auth;

class zzeb extends zzee {
    final byte[] zza;

    zzeb(byte[] bytes) {
        this.zza = bytes;
    }

    @Override
    byte zza(int index) {
        return zza[index];
    }

    @Override
    byte zzb(int index) {
        return zza[index];
    }

    int zzc() {
        return 0;
    }

    @Override
    int zzd() {
        return zza.length;
    }
}
