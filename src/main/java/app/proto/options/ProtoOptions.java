/*
 * Defines custom protobuf nano extensions on the descriptor field, message and file options, plus
 * the OptionSet message that one of them carries. Each Extension pairs a descriptor field-type
 * code (5 int32, 8 bool, 9 string, 11 message, 14 enum read as Integer) with an encoded wire tag,
 * so reading an option through it decodes the matching bytes. OptionSet and its Entry parse by
 * looping over tags in readFrom, keep unrecognized tags in the extendable base, and serialize in
 * writeTo, with sizes from computeSerializedSize. TypeCode only collects int constants.
 */
package app.proto.options;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.DescriptorProtos;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.Extension;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public interface ProtoOptions {
  /**
   * The third argument is the full wire tag, the field number shifted left three bits with the
   * wire type in the low bits; 173709664 has low bits 0 (varint), as an enum needs.
   */
  public final static Extension<DescriptorProtos.FieldOptions, Integer> fieldInt173709664 = Extension.createPrimitiveTyped(
      14, Integer.class, 173709664);
  public final static Extension<DescriptorProtos.FieldOptions, Boolean> fieldBool172987816 = Extension.createPrimitiveTyped(
      8, Boolean.class, 172987816);
  public final static Extension<DescriptorProtos.FieldOptions, Boolean> fieldBool187677040 = Extension.createPrimitiveTyped(
      8, Boolean.class, 187677040);
  public final static Extension<DescriptorProtos.FieldOptions, Boolean> fieldBool172770560 = Extension.createPrimitiveTyped(
      8, Boolean.class, 172770560);
  public final static Extension<DescriptorProtos.FieldOptions, Boolean> fieldBool213222800 = Extension.createPrimitiveTyped(
      8, Boolean.class, 213222800);
  public final static Extension<DescriptorProtos.FieldOptions, Integer> fieldInt429583032 = Extension.createPrimitiveTyped(
      5, Integer.class, 429583032);
  public final static Extension<DescriptorProtos.FieldOptions, String> fieldString454972026 = Extension.createPrimitiveTyped(
      9, String.class, 454972026);
  /**
   * These reuse tags from the FieldOptions extensions without clashing, because each Extension is
   * bound to a different extendee type.
   */
  public final static Extension<DescriptorProtos.MessageOptions, Integer> messageInt173709664 = Extension.createPrimitiveTyped(
      14, Integer.class, 173709664);
  public final static Extension<DescriptorProtos.MessageOptions, Boolean> messageBool172987816 = Extension.createPrimitiveTyped(
      8, Boolean.class, 172987816);
  public final static Extension<DescriptorProtos.MessageOptions, Boolean> messageBool172770560 = Extension.createPrimitiveTyped(
      8, Boolean.class, 172770560);
  /**
   * Tag 171736386 has low bits 2 (length-delimited), which type 11 needs to embed an OptionSet.
   */
  public final static Extension<DescriptorProtos.MessageOptions, OptionSet> messageOptionList = Extension.createMessageTyped(
      11, OptionSet.class, 171736386);
  /**
   * 213222802 differs from 213222800 only in the wire-type bits: 2 for this string, 0 for the bool
   * on FieldOptions.
   */
  public final static Extension<DescriptorProtos.MessageOptions, String> messageString213222802 = Extension.createPrimitiveTyped(
      9, String.class, 213222802);
  public final static Extension<DescriptorProtos.FileOptions, Boolean> fileBool172770560 = Extension.createPrimitiveTyped(
      8, Boolean.class, 172770560);
  public final static Extension<DescriptorProtos.FileOptions, Boolean> fileBool231949976 = Extension.createPrimitiveTyped(
      8, Boolean.class, 231949976);

  public static final class OptionSet extends ExtendableMessageNano<OptionSet> {

    private static volatile OptionSet[] _emptyArray;

    @Override
    public MessageNano mergeFrom(CodedInputByteBufferNano nano) throws IOException {
      return readFrom(nano);
    }

    /**
     * One zero-length array is shared by all callers; it is created once under the library lock
     * and published through the volatile field.
     */
    public static OptionSet[] emptyArray() {
      if (_emptyArray == null) {
        synchronized (InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new OptionSet[0];
          }
        }
      }
      return _emptyArray;
    }

    /**
     * Starts as the shared empty array, but code may assign null; writeTo and
     * computeSerializedSize both accept a null array and null elements.
     */
    public Entry[] entries;

    public OptionSet() {
      entries = Entry.emptyArray();
      cachedSize = -1;
    }

    @Override
                public void writeTo(CodedOutputByteBufferNano output) throws java.io.IOException {
      // Null elements are skipped here and in computeSerializedSize alike, so the computed size
      // matches the bytes written.
      if (this.entries != null && this.entries.length > 0) {
        for (int i = 0; i < this.entries.length; i++) {
          Entry element = this.entries[i];
          if (element != null) {
            output.writeMessage(1, element);
          }
        }
      }
      // Extensions and unknown fields are written after the known fields.
      super.writeTo(output);
    }

    @Override
                protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.entries != null && this.entries.length > 0) {
        for (int i = 0; i < this.entries.length; i++) {
          Entry element = this.entries[i];
          if (element != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(1, element);
          }
        }
      }
      return size;
    }

    public OptionSet readFrom(CodedInputByteBufferNano input) throws java.io.IOException {
      int lastTag;
      while (true) {
        // Tag 0 marks end of input; tag 10 is field 1 with wire type 2 (length-delimited).
        lastTag = input.readTag();
        switch (lastTag) {
          case 0: return this;

          // storeUnknownField keeps unrecognized fields and returns false on an end-group tag,
          // which stops parsing; a Java switch does not depend on case order, so placing default
          // first changes nothing.
          default: if (super.storeUnknownField(input, lastTag)) {break;} return this;

          case 10: {
            // Counts the consecutive tag-10 records without consuming them, so the array grows
            // once per run.
            int i = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
            // New entries are appended to those already present, so merging twice accumulates; for
            // example, 2 existing entries plus a run of 3 give a 5-slot array.
            int startIndex = this.entries == null ? 0 : this.entries.length;
            Entry[] _newArray = new Entry[startIndex + i];
            if (startIndex != 0) {
              System.arraycopy(this.entries, 0, _newArray, 0, startIndex);
            }
            // In that example slots 2 and 3 are read, each followed by readTag to step past the
            // next tag-10 marker; the last slot is read below without one, leaving the loop's
            // readTag to fetch whatever follows the run.
            for (int _i = startIndex; _i < (_newArray.length - 1); ++_i) {
              _newArray[_i] = new Entry();
              input.readMessage(_newArray[_i]);
              input.readTag();
            }
            _newArray[_newArray.length - 1] = new Entry();
            input.readMessage(_newArray[_newArray.length - 1]);
            this.entries = _newArray;
            break;
          }
        }
      }
    }

    /**
     * Throws InvalidProtocolBufferNanoException when the bytes are malformed.
     */
    public static OptionSet parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new OptionSet(), data);
    }

    /**
     * Parses from the buffer's current position until end of input or an end-group tag.
     */
    public static OptionSet parseFromStream(CodedInputByteBufferNano data) throws java.io.IOException {
      return new OptionSet().readFrom(data);
    }

    /**
     * One name/value pair of strings, stored as fields 1 and 2; null means the field is absent, so
     * it is neither written nor counted in the size.
     */
    public static final class Entry extends ExtendableMessageNano<Entry> {

      private static volatile Entry[] _emptyArray;

      @Override
      public MessageNano mergeFrom(CodedInputByteBufferNano nano) throws IOException {
        return readFrom(nano);
      }

      public static Entry[] emptyArray() {
        if (_emptyArray == null) {
          synchronized (InternalNano.LAZY_INIT_LOCK) {
            if (_emptyArray == null) {
              _emptyArray = new Entry[0];
            }
          }
        }
        return _emptyArray;
      }

      public String name;
      public String value;

      public Entry() {
        name = null;
        value = null;
        cachedSize = -1;
      }

      @Override
                public void writeTo(CodedOutputByteBufferNano output) throws java.io.IOException {
        // Each string is written when it is set; an empty string is still written.
        if (this.name != null) {
          output.writeString(1, this.name);
        }
        if (this.value != null) {
          output.writeString(2, this.value);
        }
        super.writeTo(output);
      }

      @Override
                protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.name != null) {
          size += CodedOutputByteBufferNano.computeStringSize(1, this.name);
        }
        if (this.value != null) {
          size += CodedOutputByteBufferNano.computeStringSize(2, this.value);
        }
        return size;
      }

      public Entry readFrom(CodedInputByteBufferNano input) throws java.io.IOException {
        int lastTag;
        while (true) {
          lastTag = input.readTag();
          // Tag 10 reads name and tag 18 reads value, both length-delimited; if a tag repeats, the
          // later string overwrites the earlier one.
          switch (lastTag) {
            case 0: return this;

            default: if (super.storeUnknownField(input, lastTag)) {break;} return this;

            case 10: {
              this.name = input.readString();
              break;
            }

            case 18: {
              this.value = input.readString();
              break;
            }
          }
        }
      }

      public static Entry parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new Entry(), data);
      }

      public static Entry parseFromStream(CodedInputByteBufferNano data) throws java.io.IOException {
        return new Entry().readFrom(data);
      }
    }
  }

  /**
   * Each constant's name gives its value in decimal, e.g. KIND_200 is 0xC8; the declaration order
   * is not numeric.
   */
  public interface TypeCode {
    final int KIND_35 = 0x23;
    final int KIND_33 = 0x21;
    final int KIND_34 = 0x22;
    final int KIND_50 = 0x32;
    final int KIND_51 = 0x33;
    final int KIND_52 = 0x34;
    final int KIND_53 = 0x35;
    final int KIND_54 = 0x36;
    final int KIND_55 = 0x37;
    final int KIND_56 = 0x38;
    final int KIND_57 = 0x39;
    final int KIND_100 = 0x64;
    final int KIND_200 = 0xC8;
    final int KIND_0 = 0x0;
    final int KIND_1 = 0x1;
    final int KIND_2 = 0x2;
    final int KIND_3 = 0x3;
    final int KIND_4 = 0x4;
    final int KIND_5 = 0x5;
    final int KIND_15 = 0xf;
    final int KIND_6 = 0x6;
    final int KIND_9 = 0x9;
    final int KIND_7 = 0x7;
    final int KIND_8 = 0x8;
    final int KIND_16 = 0x10;
    final int KIND_10 = 0xa;
    final int KIND_11 = 0xb;
    final int KIND_12 = 0xc;
    final int KIND_13 = 0xd;
    final int KIND_14 = 0xe;
    final int KIND_20 = 0x14;
    final int KIND_21 = 0x15;
    final int KIND_22 = 0x16;
    final int KIND_23 = 0x17;
    final int KIND_24 = 0x18;
    final int KIND_207 = 0xcf;
    final int KIND_30 = 0x1e;
    final int KIND_31 = 0x1f;
    final int KIND_32 = 0x20;
    final int KIND_201 = 0xc9;
    final int KIND_202 = 0xca;
    final int KIND_203 = 0xcb;
    final int KIND_204 = 0xcc;
    final int KIND_205 = 0xcd;
    final int KIND_206 = 0xce;
  }
}
