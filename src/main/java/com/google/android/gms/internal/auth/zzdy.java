package com.google.android.gms.internal.auth;

import labels.IntLabel;

import messages.TwoIntMessage;

final class zzdy extends zzeb {
    private final int zzc;

    /**
     * zzc() reports a start of 0, so the view always begins at the first byte of the array and
     * spans length bytes.
     */
    public zzdy(byte[] bytes, int offset, int length) {
        super(bytes);
        zzee.zzi(0, length, bytes.length);
        this.zzc = length;
    }

    @Override
    public final byte zza(int index) {
        int length = this.zzc;
        // non-negative only when 0 <= index < length
        if (((length - (index + 1)) | index) >= 0) {
            return this.zza[index];
        }
        // Reports which bound failed: a negative index, or an index at or past length.
        if (index < 0) {
            throw new ArrayIndexOutOfBoundsException(IntLabel.format(index, "Index < 0: "));
        }
        throw new ArrayIndexOutOfBoundsException(TwoIntMessage.format(index, length, "Index > length: ", ", "));
    }

    @Override
    public final byte zzb(int index) {
        return this.zza[index];
    }

    @Override
    public final int zzc() {
        return 0;
    }

    @Override
    public final int zzd() {
        return this.zzc;
    }
}
