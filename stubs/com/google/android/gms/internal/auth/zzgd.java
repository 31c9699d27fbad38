// Stand-in for protobuf's marker of lists that keep primitives unboxed.
package com.google.android.gms.internal.auth;

interface zzgd {
}
