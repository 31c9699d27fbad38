/*
 * Flag subclass of zzdc whose zza maps a stored string to a Boolean by matching it against the
 * patterns zzcb.zzc and zzcb.zzd.
 */
package com.google.android.gms.internal.auth;

import builders.StringBuilders;

import android.util.Log;

final class zzcw extends zzdc {
    public zzcw(zzcz flagConfig, String str, Boolean bool, boolean z) {
        super(flagConfig, str, bool, true, null);
    }

    @Override
    public final Object zza(Object obj) {
        // zzcb.zzc is tried first, so a string matching both patterns yields TRUE. A string
        // matching neither is logged with the flag name and yields null.
        if (zzcb.zzc.matcher((CharSequence) obj).matches()) {
            return Boolean.TRUE;
        }
        if (zzcb.zzd.matcher((CharSequence) obj).matches()) {
            return Boolean.FALSE;
        }
        String flagName = zzc();
        StringBuilder message = StringBuilders.start("Invalid boolean value for ", flagName, ": ");
        message.append((String) obj);
        Log.e("PhenotypeFlag", message.toString());
        return null;
    }
}
