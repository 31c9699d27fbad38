/*
 * Flag subclass of zzdc whose zza turns a stored string into a Long. A value that Long.parseLong
 * rejects, such as "12a" or an empty string, is logged under the PhenotypeFlag tag with the name
 * from zzc() and yields null.
 */
package com.google.android.gms.internal.auth;

import builders.StringBuilders;

import android.util.Log;

final class zzcv extends zzdc {
    public zzcv(zzcz flagConfig, String str, Long l, boolean z) {
        super(flagConfig, str, l, true, null);
    }

    @Override
    public final Object zza(Object obj) {
        try {
            return Long.valueOf(Long.parseLong((String) obj));
        } catch (NumberFormatException e) {
            String flagName = zzc();
            StringBuilder message = StringBuilders.start("Invalid long value for ", flagName, ": ");
            message.append((String) obj);
            Log.e("PhenotypeFlag", message.toString());
            return null;
        }
    }
}
