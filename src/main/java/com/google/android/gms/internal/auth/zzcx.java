/*
 * Flag subclass of zzdc that parses the stored string with Double.parseDouble, which also accepts
 * forms such as "1e3" (1000.0) or "NaN". A rejected string is logged with the flag name under
 * PhenotypeFlag and yields null.
 */
package com.google.android.gms.internal.auth;

import builders.StringBuilders;

import android.util.Log;

final class zzcx extends zzdc {
    public zzcx(zzcz flagConfig, String str, Double d, boolean z) {
        super(flagConfig, str, d, true, null);
    }

    @Override
    public final Object zza(Object obj) {
        try {
            return Double.valueOf(Double.parseDouble((String) obj));
        } catch (NumberFormatException e) {
            String flagName = zzc();
            StringBuilder message = StringBuilders.start("Invalid double value for ", flagName, ": ");
            message.append((String) obj);
            Log.e("PhenotypeFlag", message.toString());
            return null;
        }
    }
}
