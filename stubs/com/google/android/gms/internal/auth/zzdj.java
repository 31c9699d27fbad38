// Stand-in for Phenotype's hermetic file overrides: flag values by flag name.
package com.google.android.gms.internal.auth;

import java.util.Map;

final class zzdj {
    final Map<String, String> zza;

    zzdj(Map<String, String> overrides) {
        this.zza = overrides;
    }
}
