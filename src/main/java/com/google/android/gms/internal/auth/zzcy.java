/*
 * Flag subclass of zzdc, always registered under the name getTokenRefactor__blocked_packages,
 * whose zza Base64-decodes the stored string and hands the resulting bytes to zzhr.zzk.
 */
package com.google.android.gms.internal.auth;

import builders.StringBuilders;

import android.util.Base64;
import android.util.Log;

import java.io.IOException;

final class zzcy extends zzdc {
    final zzhu zza;

    public zzcy(zzcz flagConfig, String str, Object obj, boolean z, zzhu converter, byte[] bytes) {
        super(flagConfig, "getTokenRefactor__blocked_packages", obj, true, null);
        this.zza = converter;
    }

    @Override
    public final Object zza(Object obj) {
        try {
            // Decodes with NO_PADDING and NO_WRAP. An IllegalArgumentException from malformed
            // Base64, or an IOException from zzhr.zzk, is logged with the flag name and yields
            // null instead of propagating.
            return zzhr.zzk(Base64.decode((String) obj, Base64.NO_PADDING | Base64.NO_WRAP));
        } catch (IOException | IllegalArgumentException e) {
            String flagName = zzc();
            StringBuilder message = StringBuilders.start("Invalid byte[] value for ", flagName, ": ");
            message.append((String) obj);
            Log.e("PhenotypeFlag", message.toString());
            return null;
        }
    }
}
