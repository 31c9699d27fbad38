/*
 * Immutable value that pairs a non-null Android Context with an optional zzdj, and rejects a null
 * context when it is built. equals and hashCode read the other side through the zzda accessors
 * zza() and zzb(). Any zzda with an equal context and an equal (or both null) zzdj therefore
 * matches, not only a zzcd.
 */
package com.google.android.gms.internal.auth;

import strings.StringConcat;

import android.content.Context;

final class zzcd extends zzda {
    private final Context zza;
    private final zzdj zzb;

    public zzcd(Context context, zzdj hermeticFileOverrides) {
        if (context != null) {
            this.zza = context;
            this.zzb = hermeticFileOverrides;
            return;
        }
        // Reached only when context is null. A null zzdj is accepted, and equals, hashCode and
        // toString all handle it.
        throw new NullPointerException("Null context");
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if ((obj instanceof zzda) && this.zza.equals(((zzda) obj).zza())) {
            zzdj hermeticFileOverrides = this.zzb;
            zzdj otherOverrides = ((zzda) obj).zzb();
            return hermeticFileOverrides == null ? otherOverrides == null : hermeticFileOverrides.equals(otherOverrides);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // The context hash is XORed with 1000003 and then multiplied by it before the zzdj hash is
        // mixed in. A null zzdj counts as 0.
        int hash = (this.zza.hashCode() ^ 1000003) * 1000003;
        zzdj hermeticFileOverrides = this.zzb;
        return hash ^ (hermeticFileOverrides == null ? 0 : hermeticFileOverrides.hashCode());
    }

    @Override
    public final String toString() {
        String contextText = this.zza.toString();
        String overridesText = String.valueOf(this.zzb);
        return StringConcat.concat("FlagsContext{context=", contextText, ", hermeticFileOverrides=", overridesText, "}");
    }

    @Override
    public final Context zza() {
        return this.zza;
    }

    @Override
    public final zzdj zzb() {
        return this.zzb;
    }
}
