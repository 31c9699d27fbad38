// Stand-in for Phenotype's flag base: a named flag with its default; subclasses parse its stored text in zza.
package com.google.android.gms.internal.auth;

abstract class zzdc {
    private final zzcz factory;
    private final String name;
    final Object defaultValue;

    zzdc(zzcz factory, String name, Object defaultValue, boolean unused, Object unused2) {
        this.factory = factory;
        this.name = name;
        this.defaultValue = defaultValue;
    }

    abstract Object zza(Object raw);

    final String zzc() {
        return factory.zza + name;
    }
}
