/*
 * Holds a protocol buffer lite message with one int32 field (number 3), sixteen string fields
 * (numbers 4 to 17, 26 and 27) and one repeated string field (number 31), and converts it to and
 * from the wire format. Callers get a builder from zzc(), set values through the builder's
 * setters, which copy before they write, and then build. Parsing uses the parser from zzd(), which
 * drives the MERGE_FROM_STREAM branch of dynamicMethod. getSerializedSize, writeTo and the parse
 * loop must agree on field numbers, and a field left at 0 or the empty string is not put on the
 * wire.
 */
package com.google.android.datatransport.cct.a;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;

public final class zzb extends GeneratedMessageLite<zzb, zzb.zza> implements zzc {
  /**
   * Every string starts as the empty string and the list as the shared empty list, so the isEmpty
   * checks below never meet null; the int fields keep Java's default of 0.
   */
  private zzb() {
    zze = "";
    zzf = "";
    zzg = "";
    zzh = "";
    zzi = "";
    zzj = "";
    zzk = "";
    zzl = "";
    zzm = "";
    zzn = "";
    zzo = "";
    zzp = "";
    zzq = "";
    zzr = "";
    zzs = "";
    zzt = "";
    zzu = emptyProtobufList();
  }

  /**
   * During a merge visit this is OR-ed with the other message's value; it is neither written to
   * the wire nor counted in the size.
   */
  private int zzc;
  /**
   * Written as int32 field 3, with tag 24 = 3 << 3 | wire type 0; the value 0 counts as unset and
   * is skipped.
   */
  private int zzd;
  /**
   * The string fields map to field numbers out of name order: zze 4, zzf 5, zzi 6, zzj 7, zzg 8,
   * zzh 9, zzk through zzr 10 through 17, zzs 26 and zzt 27.
   */
  private String zze;
  private String zzf;
  private String zzg;
  private String zzh;
  private String zzi;
  private String zzj;
  private String zzk;
  private String zzl;
  private String zzm;
  private String zzn;
  private String zzo;
  private String zzp;
  private String zzq;
  private String zzr;
  private String zzs;
  private String zzt;
  /**
   * Repeated field 31. It starts as the immutable empty list, the parser replaces it with a
   * mutable copy before adding to it, and MAKE_IMMUTABLE freezes it again.
   */
  private Internal.ProtobufList<String> zzu;

  /**
   * Rejects null before storing, because the size and write code call isEmpty on every string
   * field; the builder setter zzf(String) reaches this for field 6.
   */
  static void access$25800(zzb message, String value) {
    if (value == null) {
      throw new NullPointerException();
    }
    message.zzi = value;
  }

  /**
   * Null check and store for field 4, reached from the builder's zze(String).
   */
  static void access$26900(zzb message, String value) {
    if (value == null) {
      throw new NullPointerException();
    }
    message.zze = value;
  }

  /**
   * Null check and store for field 13, reached from the builder's zzd(String).
   */
  static void access$28700(zzb message, String value) {
    if (value == null) {
      throw new NullPointerException();
    }
    message.zzn = value;
  }

  /**
   * Null check and store for field 17, reached from the builder's zzb(String).
   */
  static void access$30600(zzb message, String value) {
    if (value == null) {
      throw new NullPointerException();
    }
    message.zzr = value;
  }

  /**
   * Null check and store for field 5, reached from the builder's zzg(String).
   */
  static void access$36100(zzb message, String value) {
    if (value == null) {
      throw new NullPointerException();
    }
    message.zzf = value;
  }

  /**
   * Null check and store for field 8, reached from the builder's zzc(String).
   */
  static void access$38000(zzb message, String value) {
    if (value == null) {
      throw new NullPointerException();
    }
    message.zzg = value;
  }

  /**
   * Null check and store for field 9, reached from the builder's zza(String).
   */
  static void access$41400(zzb message, String value) {
    if (value == null) {
      throw new NullPointerException();
    }
    message.zzh = value;
  }

  @java.lang.Override
  public int getSerializedSize() {
    // memoizedSerializedSize holds -1 until the first call, and later calls return the cached
    // total.
    int size = memoizedSerializedSize;
    if (size != -1) {
      return size;
    }

    size = 0;
    // Each check mirrors the one in writeTo, so the computed size equals the bytes written; for
    // example zzd = 150 costs 1 tag byte plus 2 varint bytes = 3.
    if (zzd != 0) {
      size += CodedOutputStream.computeInt32Size(3, zzd);
    }
    if (!zze.isEmpty()) {
      size += CodedOutputStream.computeStringSize(4, zze);
    }
    if (!zzf.isEmpty()) {
      size += CodedOutputStream.computeStringSize(5, zzf);
    }
    if (!zzi.isEmpty()) {
      size += CodedOutputStream.computeStringSize(6, zzi);
    }
    if (!zzj.isEmpty()) {
      size += CodedOutputStream.computeStringSize(7, zzj);
    }
    if (!zzg.isEmpty()) {
      size += CodedOutputStream.computeStringSize(8, zzg);
    }
    if (!zzh.isEmpty()) {
      size += CodedOutputStream.computeStringSize(9, zzh);
    }
    if (!zzk.isEmpty()) {
      size += CodedOutputStream.computeStringSize(10, zzk);
    }
    if (!zzl.isEmpty()) {
      size += CodedOutputStream.computeStringSize(11, zzl);
    }
    if (!zzm.isEmpty()) {
      size += CodedOutputStream.computeStringSize(12, zzm);
    }
    if (!zzn.isEmpty()) {
      size += CodedOutputStream.computeStringSize(13, zzn);
    }
    if (!zzo.isEmpty()) {
      size += CodedOutputStream.computeStringSize(14, zzo);
    }
    if (!zzp.isEmpty()) {
      size += CodedOutputStream.computeStringSize(15, zzp);
    }
    if (!zzq.isEmpty()) {
      // From field 16 up the tag is 128 or more (field 16 as a string gives tag 130), so it takes
      // two varint bytes; computeStringSize counts that.
      size += CodedOutputStream.computeStringSize(16, zzq);
    }
    if (!zzr.isEmpty()) {
      size += CodedOutputStream.computeStringSize(17, zzr);
    }
    if (!zzs.isEmpty()) {
      size += CodedOutputStream.computeStringSize(26, zzs);
    }
    if (!zzt.isEmpty()) {
      size += CodedOutputStream.computeStringSize(27, zzt);
    }
    {
      // Sums only the length-prefixed payloads, with tags counted separately; an element "abc"
      // adds 1 + 3 = 4 here.
      int dataSize = 0;
      for (int i = 0; i < zzu.size(); i++) {
        dataSize += CodedOutputStream.computeStringSizeNoTag(zzu.get(i));
      }
      size += dataSize;
      // every element of field 31 carries a two-byte tag
      size += 2 * zzu.size();
    }
    memoizedSerializedSize = size;
    return size;
  }

  @java.lang.Override
  public void writeTo(CodedOutputStream output) throws IOException {
    // Fields are written in ascending field number, which is why zzi (6) and zzj (7) come before
    // zzg (8) and zzh (9); an empty list writes nothing.
    if (zzd != 0) {
      output.writeInt32(3, zzd);
    }
    if (!zze.isEmpty()) {
      output.writeString(4, zze);
    }
    if (!zzf.isEmpty()) {
      output.writeString(5, zzf);
    }
    if (!zzi.isEmpty()) {
      output.writeString(6, zzi);
    }
    if (!zzj.isEmpty()) {
      output.writeString(7, zzj);
    }
    if (!zzg.isEmpty()) {
      output.writeString(8, zzg);
    }
    if (!zzh.isEmpty()) {
      output.writeString(9, zzh);
    }
    if (!zzk.isEmpty()) {
      output.writeString(10, zzk);
    }
    if (!zzl.isEmpty()) {
      output.writeString(11, zzl);
    }
    if (!zzm.isEmpty()) {
      output.writeString(12, zzm);
    }
    if (!zzn.isEmpty()) {
      output.writeString(13, zzn);
    }
    if (!zzo.isEmpty()) {
      output.writeString(14, zzo);
    }
    if (!zzp.isEmpty()) {
      output.writeString(15, zzp);
    }
    if (!zzq.isEmpty()) {
      output.writeString(16, zzq);
    }
    if (!zzr.isEmpty()) {
      output.writeString(17, zzr);
    }
    if (!zzs.isEmpty()) {
      output.writeString(26, zzs);
    }
    if (!zzt.isEmpty()) {
      output.writeString(27, zzt);
    }
    // Each element gets its own tag rather than being packed, matching the per-element tag bytes
    // counted in getSerializedSize.
    for (int i = 0; i < zzu.size(); i++) {
      output.writeString(31, zzu.get(i));
    }
  }

  /**
   * Returns a new builder seeded from the immutable default instance, so it starts with every
   * field unset.
   */
  public static zza zzc() {
    return (zza) zza_3.toBuilder();
  }

  /**
   * Each setter calls copyOnWrite first, so edits do not reach a shared instance. Field numbers
   * set: zza(int) 3, zze 4, zzg 5, zzf 6, zzc 8, zza(String) 9, zzd 13 and zzb 17.
   */
  public static final class zza extends
          GeneratedMessageLite.Builder<zzb, zza> implements
          zzc {
    private zza() {
      super(zza_3);
    }

    /**
     * Accepts any int, but 0 cannot be told apart from unset and will not be written.
     */
    public zza zza(int value) {
      copyOnWrite();
      instance.zzd = value;
      return this;
    }

    /**
     * A null value throws NullPointerException; the empty string is accepted but leaves field 17
     * off the wire.
     */
    public zza zzb(String value) {
      copyOnWrite();
      zzb.access$30600(instance, value);
      return this;
    }

    public zza zzc(String value) {
      copyOnWrite();
      zzb.access$38000(instance, value);
      return this;
    }

    public zza zzd(String value) {
      copyOnWrite();
      zzb.access$28700(instance, value);
      return this;
    }

    public zza zze(String value) {
      copyOnWrite();
      zzb.access$26900(instance, value);
      return this;
    }

    public zza zzf(String value) {
      copyOnWrite();
      zzb.access$25800(instance, value);
      return this;
    }

    public zza zzg(String value) {
      copyOnWrite();
      zzb.access$36100(instance, value);
      return this;
    }

    public zza zza(String value) {
      copyOnWrite();
      zzb.access$41400(instance, value);
      return this;
    }
  }

  @java.lang.Override
  @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
  protected final java.lang.Object dynamicMethod(
      GeneratedMessageLite.MethodToInvoke method,
      java.lang.Object arg0, java.lang.Object arg1) {
    // The protobuf lite runtime calls this one dispatcher for instance creation, builders,
    // merging, parsing and parser lookup; any other request throws UnsupportedOperationException.
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new zzb();
      }
      // Returning a non-null value reports the message as initialized; no field is checked.
      case IS_INITIALIZED: {
        return zza_3;
      }
      case MAKE_IMMUTABLE: {
        // Strings are already immutable, so freezing the list is all it takes to make the instance
        // read-only.
        zzu.makeImmutable();
        return null;
      }
      case NEW_BUILDER: {
        return new zza();
      }
      case VISIT: {
        Visitor visitor = (Visitor) arg0;
        zzb other = (zzb) arg1;
        // Each call gets a has-flag for both sides. Under the merge visitor, a value set in other
        // replaces this one, a default there keeps the current value, and visitList appends
        // other's elements.
        zzd = visitor.visitInt(zzd != 0, zzd,
            other.zzd != 0, other.zzd);
        zze = visitor.visitString(!zze.isEmpty(), zze,
            !other.zze.isEmpty(), other.zze);
        zzf = visitor.visitString(!zzf.isEmpty(), zzf,
            !other.zzf.isEmpty(), other.zzf);
        zzg = visitor.visitString(!zzg.isEmpty(), zzg,
            !other.zzg.isEmpty(), other.zzg);
        zzh = visitor.visitString(!zzh.isEmpty(), zzh,
            !other.zzh.isEmpty(), other.zzh);
        zzi = visitor.visitString(!zzi.isEmpty(), zzi,
            !other.zzi.isEmpty(), other.zzi);
        zzj = visitor.visitString(!zzj.isEmpty(), zzj,
            !other.zzj.isEmpty(), other.zzj);
        zzk = visitor.visitString(!zzk.isEmpty(), zzk,
            !other.zzk.isEmpty(), other.zzk);
        zzl = visitor.visitString(!zzl.isEmpty(), zzl,
            !other.zzl.isEmpty(), other.zzl);
        zzm = visitor.visitString(!zzm.isEmpty(), zzm,
            !other.zzm.isEmpty(), other.zzm);
        zzn = visitor.visitString(!zzn.isEmpty(), zzn,
            !other.zzn.isEmpty(), other.zzn);
        zzo = visitor.visitString(!zzo.isEmpty(), zzo,
            !other.zzo.isEmpty(), other.zzo);
        zzp = visitor.visitString(!zzp.isEmpty(), zzp,
            !other.zzp.isEmpty(), other.zzp);
        zzq = visitor.visitString(!zzq.isEmpty(), zzq,
            !other.zzq.isEmpty(), other.zzq);
        zzr = visitor.visitString(!zzr.isEmpty(), zzr,
            !other.zzr.isEmpty(), other.zzr);
        zzs = visitor.visitString(!zzs.isEmpty(), zzs,
            !other.zzs.isEmpty(), other.zzs);
        zzt = visitor.visitString(!zzt.isEmpty(), zzt,
            !other.zzt.isEmpty(), other.zzt);
        zzu = visitor.visitList(zzu, other.zzu);
        // Only a merge combines the bit fields; other visitors leave zzc as it is.
        if (visitor == GeneratedMessageLite.MergeFromVisitor
            .INSTANCE) {
          zzc |= other.zzc;
        }
        return this;
      }
      case MERGE_FROM_STREAM: {
        CodedInputStream input =
            (CodedInputStream) arg0;
        ExtensionRegistryLite extensionRegistry =
            (ExtensionRegistryLite) arg1;
        try {
          boolean done = false;
          while (!done) {
            // readTag returns 0 at end of input. Each tag is field number << 3 | wire type, so 34
            // is field 4 length-delimited and 250 is field 31.
            int tag = input.readTag();
            switch (tag) {
              case 0:
                done = true;
                break;
              default: {
                // Unknown fields are skipped; skipField returns false on an end-group tag, which
                // also ends the loop.
                if (!input.skipField(tag)) {
                  done = true;
                }
                break;
              }
              case 24: {

                // If a singular field occurs again, the later value overwrites the earlier one, so
                // the last one wins.
                zzd = input.readInt32();
                break;
              }
              case 34: {
                // readStringRequireUtf8 throws InvalidProtocolBufferException on malformed UTF-8,
                // and the catch below turns that into a RuntimeException.
                java.lang.String s = input.readStringRequireUtf8();

                zze = s;
                break;
              }
              case 42: {
                java.lang.String s = input.readStringRequireUtf8();

                zzf = s;
                break;
              }
              case 50: {
                java.lang.String s = input.readStringRequireUtf8();

                zzi = s;
                break;
              }
              case 58: {
                java.lang.String s = input.readStringRequireUtf8();

                zzj = s;
                break;
              }
              case 66: {
                java.lang.String s = input.readStringRequireUtf8();

                zzg = s;
                break;
              }
              case 74: {
                java.lang.String s = input.readStringRequireUtf8();

                zzh = s;
                break;
              }
              case 82: {
                java.lang.String s = input.readStringRequireUtf8();

                zzk = s;
                break;
              }
              case 90: {
                java.lang.String s = input.readStringRequireUtf8();

                zzl = s;
                break;
              }
              case 98: {
                java.lang.String s = input.readStringRequireUtf8();

                zzm = s;
                break;
              }
              case 106: {
                java.lang.String s = input.readStringRequireUtf8();

                zzn = s;
                break;
              }
              case 114: {
                java.lang.String s = input.readStringRequireUtf8();

                zzo = s;
                break;
              }
              case 122: {
                java.lang.String s = input.readStringRequireUtf8();

                zzp = s;
                break;
              }
              case 130: {
                java.lang.String s = input.readStringRequireUtf8();

                zzq = s;
                break;
              }
              case 138: {
                java.lang.String s = input.readStringRequireUtf8();

                zzr = s;
                break;
              }
              case 210: {
                java.lang.String s = input.readStringRequireUtf8();

                zzs = s;
                break;
              }
              case 218: {
                java.lang.String s = input.readStringRequireUtf8();

                zzt = s;
                break;
              }
              case 250: {
                java.lang.String s = input.readStringRequireUtf8();
                // The list may be the shared empty list or one frozen by MAKE_IMMUTABLE, so it is
                // copied before the first add.
                if (!zzu.isModifiable()) {
                  zzu =
                      GeneratedMessageLite.mutableCopy(zzu);
                }
                zzu.add(s);
                break;
              }
            }
          }
        } catch (InvalidProtocolBufferException e) {
          // Attaches the partly filled message, so a caller that unwraps the exception can see
          // what was read before the failure.
          throw new RuntimeException(e.setUnfinishedMessage(this));
        } catch (IOException e) {
          // Plain I/O errors are recast as InvalidProtocolBufferException, so both kinds of
          // failure surface in the same wrapped form.
          throw new RuntimeException(
              new InvalidProtocolBufferException(
                  e.getMessage()).setUnfinishedMessage(this));
        } finally {
        }
      }
      // A successful parse falls through from MERGE_FROM_STREAM to here and returns the default
      // instance; the parsed values stay in this instance.
      case GET_DEFAULT_INSTANCE: {
        return zza_3;
      }
      case GET_PARSER: {
        // Double-checked locking: the volatile field is read without the lock and again inside it,
        // so only one parser is created and published.
        Parser<zzb> parser = zzb_2;
        if (parser == null) {
          synchronized (zzb.class) {
            parser = zzb_2;
            if (parser == null) {
              parser =
                  new DefaultInstanceBasedParser<zzb>(
                      zza_3);
              zzb_2 = parser;
            }
          }
        }
        return parser;
      }
    }
    throw new UnsupportedOperationException();
  }

  /**
   * The shared immutable default instance: builders start from it, and it answers the
   * default-instance and is-initialized requests.
   */
  private static final zzb zza_3;
  static {
    zza_3 = new zzb();
    // Freezing it at class load stops anything from adding to its list through the default
    // instance.
    zza_3.makeImmutable();
  }

  public static zzb zzb() {
    return zza_3;
  }

  /**
   * Filled lazily by GET_PARSER; it is volatile so other threads see the parser fully built.
   */
  private static volatile Parser<zzb> zzb_2;

  /**
   * getParserForType sends GET_PARSER to dynamicMethod, so this returns the same lazily created
   * parser.
   */
  public static Parser<zzb> zzd() {
    return zza_3.getParserForType();
  }
}
