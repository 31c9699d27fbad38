// Stand-in for protobuf's list interface: a mutable copy with a given capacity.
package com.google.android.gms.internal.auth;

interface zzey {
    zzey zzd(int capacity);
}
