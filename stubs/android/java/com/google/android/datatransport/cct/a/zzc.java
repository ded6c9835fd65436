// Stand-in for the read-side (OrBuilder) interface of the protobuf-lite message
// com.google.android.datatransport.cct.a.zzb kept in src/main/java; zzb and its builder zzb.zza implement it.
// (transport-backend-cct on Maven Central holds unrelated classes under these obfuscated names.)
package com.google.android.datatransport.cct.a;

import com.google.protobuf.MessageLiteOrBuilder;

public interface zzc extends MessageLiteOrBuilder {
}
