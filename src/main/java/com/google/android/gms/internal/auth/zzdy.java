package com.google.android.gms.internal.auth;

import labels.IntLabel;

import messages.TwoIntMessage;

final class zzdy extends zzeb {
    private final int zzb;
    private final int zzc;

    /**
     * zzc() reports the start offset, so the view begins at that byte of the array and spans
     * length bytes.
     */
    public zzdy(byte[] bytes, int offset, int length) {
        super(bytes);
        zzee.zzi(offset, offset + length, bytes.length);
        this.zzb = offset;
        this.zzc = length;
    }

    @Override
    public final byte zza(int index) {
        int length = this.zzc;
        // non-negative only when 0 <= index < length
        if (((length - (index + 1)) | index) >= 0) {
            return this.zza[this.zzb + index];
        }
        // Reports which bound failed: a negative index, or an index at or past length.
        if (index < 0) {
            throw new ArrayIndexOutOfBoundsException(IntLabel.format(index, "Index < 0: "));
        }
        throw new ArrayIndexOutOfBoundsException(TwoIntMessage.format(index, length, "Index > length: ", ", "));
    }

    @Override
    public final byte zzb(int index) {
        return this.zza[this.zzb + index];
    }

    @Override
    public final int zzc() {
        return this.zzb;
    }

    @Override
    public final int zzd() {
        return this.zzc;
    }
}
