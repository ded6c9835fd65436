/*
 * Builds one message with every setter, serializes it, and decodes the raw bytes with protobuf's
 * CodedInputStream into a map from field number to value. It then compares that map with the
 * expected field numbers and checks the size and a parse round trip. Default values must produce
 * no bytes, and null must be refused.
 */
package jp.sydatro.android.push;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.google.android.datatransport.cct.a.zzb;
import com.google.protobuf.CodedInputStream;

import java.util.TreeMap;

import org.junit.Test;

/** The protobuf message zzb writes its fields under their numbers and parses them back. */
public class ZzbTest {
    private static TreeMap<Integer, Object> fields(byte[] bytes) throws Exception {
        TreeMap<Integer, Object> m = new TreeMap<>();
        CodedInputStream in = CodedInputStream.newInstance(bytes);
        for (int tag; (tag = in.readTag()) != 0; ) {
            // A protobuf tag keeps the wire type in its low 3 bits, so shifting them off gives the
            // field number: tag 24 → 3. readTag returns 0 at the end of input, which ends the
            // loop.
            int n = tag >>> 3;
            // Field 3 is read as an int32 and every other field as a string; a repeated field
            // number would keep only its last value in the map.
            m.put(n, n == 3 ? (Object) in.readInt32() : in.readString());
        }
        return m;
    }

    @Test
    public void fieldsAreWrittenUnderTheirNumbersAndParsedBack() throws Exception {
        zzb msg = zzb.zzc().zza(7).zza("nine").zzb("seventeen").zzc("eight").zzd("thirteen")
                .zze("four").zzf("six").zzg("five").build();
        byte[] bytes = msg.toByteArray();
        TreeMap<Integer, Object> expected = new TreeMap<>();
        expected.put(3, 7);
        expected.put(4, "four");
        expected.put(5, "five");
        expected.put(6, "six");
        expected.put(8, "eight");
        expected.put(9, "nine");
        expected.put(13, "thirteen");
        expected.put(17, "seventeen");
        assertEquals(expected, fields(bytes));
        // The computed size must equal the bytes actually written.
        assertEquals(bytes.length, msg.getSerializedSize());
        // Parsing the bytes and writing them again must give the same bytes.
        assertArrayEquals(bytes, zzb.zzd().parseFrom(bytes).toByteArray());
    }

    @Test
    public void defaultsAreNotWritten() throws Exception {
        // 0 and "" are protobuf defaults and take no bytes; zzb.zzb() with nothing set serializes
        // to zero bytes too.
        assertEquals(0, zzb.zzc().zza(0).zze("").build().toByteArray().length);
        assertEquals(0, zzb.zzb().getSerializedSize());
    }

    @Test(expected = NullPointerException.class)
    public void nullIsRefused() {
        zzb.zzc().zze(null);
    }
}
