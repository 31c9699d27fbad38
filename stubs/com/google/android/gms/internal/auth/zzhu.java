// Stand-in for the value converter a bytes flag keeps (zzcy.zza); nothing calls it.
package com.google.android.gms.internal.auth;

interface zzhu {
}
