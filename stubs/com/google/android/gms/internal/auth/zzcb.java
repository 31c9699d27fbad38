// Stand-in for the Gservices boolean patterns: the texts read as true (zzc) and as false (zzd).
package com.google.android.gms.internal.auth;

import java.util.regex.Pattern;

final class zzcb {
    static final Pattern zzc = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);
    static final Pattern zzd = Pattern.compile("^(0|false|f|no|n|off)$", Pattern.CASE_INSENSITIVE);
}
