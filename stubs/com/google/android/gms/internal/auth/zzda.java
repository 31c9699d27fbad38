// Stand-in for Phenotype's flags context: a Context with optional hermetic file overrides.
package com.google.android.gms.internal.auth;

import android.content.Context;

abstract class zzda {
    abstract Context zza();

    abstract zzdj zzb();
}
