// Stand-in for Phenotype's flag factory: the prefix put before each flag's name.
package com.google.android.gms.internal.auth;

final class zzcz {
    final String zza;

    zzcz(String prefix) {
        this.zza = prefix;
    }
}
