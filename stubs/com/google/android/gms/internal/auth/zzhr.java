// Stand-in for the blocked-packages protobuf message: zzk parses its repeated string field 1.
package com.google.android.gms.internal.auth;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class zzhr {
    final List<String> zza = new ArrayList<>();

    static zzhr zzk(byte[] bytes) throws IOException {
        zzhr message = new zzhr();
        int i = 0;
        while (i < bytes.length) {
            // Any other tag fails here, whereas protobuf parsing keeps or skips unknown fields.
            if (bytes[i++] != 0x0a) {
                throw new IOException("Unexpected tag");
            }
            int length = 0;
            for (int shift = 0; ; shift += 7) {
                if (i >= bytes.length || shift > 28) {
                    throw new IOException("Truncated message");
                }
                byte b = bytes[i++];
                length |= (b & 0x7f) << shift;
                if (b >= 0) {
                    break;
                }
            }
            if (length < 0 || length > bytes.length - i) {
                throw new IOException("Truncated message");
            }
            message.zza.add(new String(bytes, i, length, StandardCharsets.UTF_8));
            i += length;
        }
        return message;
    }
}
