/*
 * Declares Protocol Buffers nano option messages and the extension handles that attach them, or
 * plain enum, bool and string values, to descriptor FieldOptions, MessageOptions and FileOptions.
 * Each message class follows the same cycle. Its public nullable fields are written by writeTo and
 * sized by computeSerializedSize in ascending field-number order, followed by the unknown fields
 * and extensions the superclass retained. readFrom loops over wire tags until tag 0 or a tag the
 * superclass refuses, merging into the existing instance. The two int-list messages keep only
 * values from a fixed whitelist, mirrored by KnownCodes, and append accepted values to any already
 * present.
 */
package com.google.settings.proto;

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

/**
 * Everything declared inside an interface is implicitly public and static, so the nested classes
 * need no outer instance. The Extension fields are shared constants created when the interface is
 * initialized.
 */
public interface ProtoExtensions {

  /**
   * Option message with ten optional booleans and one optional int32 at field numbers 1 to 11.
   * level takes field 8, between seventhFlag and eighthFlag, so flag names and field numbers stop
   * lining up after seventhFlag.
   */
  final class FlagOptions extends ExtendableMessageNano<FlagOptions> {

    /**
     * Lazily created zero-length array returned by getCachedInstances; volatile so a thread that
     * sees it non-null also sees the finished array.
     */
    private static volatile FlagOptions[] cachedInstances;
    /**
     * Boxed types let null mean the field is absent. Null fields are neither written nor counted
     * in the size, and a parse leaves them null unless their tag appears.
     */
    public Boolean firstFlag = null;
    public Boolean secondFlag = null;
    public Boolean thirdFlag = null;
    public Boolean fourthFlag = null;
    public Boolean fifthFlag = null;
    public Boolean sixthFlag = null;
    public Boolean seventhFlag = null;
    /**
     * Written and read as a varint int32 under field 8; a negative value takes a ten-byte varint
     * plus one tag byte, 11 bytes in all.
     */
    public Integer level = null;
    public Boolean eighthFlag = null;
    public Boolean ninthFlag = null;
    public Boolean tenthFlag = null;

    /**
     * Delegates to readFrom, which merges into this instance rather than clearing it, so fields
     * absent from the input keep their earlier values.
     */
    @Override
    public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
      return readFrom(input);
    }

    /**
     * Double-checked locking on the runtime's shared lazy-init lock. The unsynchronized first
     * check keeps later calls lock-free, and the second check inside the lock stops two racing
     * threads from each creating an array. Every call after the first returns the same zero-length
     * array.
     */
    public static FlagOptions[] getCachedInstances() {
      if (cachedInstances == null) {
        synchronized (InternalNano.LAZY_INIT_LOCK) {
          if (cachedInstances == null) {
            cachedInstances = new FlagOptions[0];
          }
        }
      }
      return cachedInstances;
    }

    /**
     * A cachedSize of -1 marks the serialized size as not yet computed, so the first size query
     * runs computeSerializedSize.
     */
    public FlagOptions() {
      cachedSize = -1;
    }

    /**
     * Emits each set field in ascending field-number order, then lets the superclass append
     * retained unknown-field and extension bytes. This must stay in step with
     * computeSerializedSize: a field written here but not counted there would make the precomputed
     * size wrong.
     */
    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
      // Only null is skipped, so a flag explicitly set to false is still written and reads back as
      // false rather than as absent.
      if (this.firstFlag != null) {
        output.writeBool(1, this.firstFlag);
      }
      if (this.secondFlag != null) {
        output.writeBool(2, this.secondFlag);
      }
      if (this.thirdFlag != null) {
        output.writeBool(3, this.thirdFlag);
      }
      if (this.fourthFlag != null) {
        output.writeBool(4, this.fourthFlag);
      }
      if (this.fifthFlag != null) {
        output.writeBool(5, this.fifthFlag);
      }
      if (this.sixthFlag != null) {
        output.writeBool(6, this.sixthFlag);
      }
      if (this.seventhFlag != null) {
        output.writeBool(7, this.seventhFlag);
      }
      // The only non-bool field, so it uses writeInt32 under field 8, and the three flags after it
      // move to fields 9 to 11.
      if (this.level != null) {
        output.writeInt32(8, this.level);
      }
      if (this.eighthFlag != null) {
        output.writeBool(9, this.eighthFlag);
      }
      if (this.ninthFlag != null) {
        output.writeBool(10, this.ninthFlag);
      }
      if (this.tenthFlag != null) {
        output.writeBool(11, this.tenthFlag);
      }
      // Called last so retained unknown data follows the known fields; without it, unknown fields
      // and extensions read earlier would be lost on a round trip.
      super.writeTo(output);
    }

    /**
     * Starts from the superclass size of retained unknown fields and extensions, then adds one tag
     * byte plus the value bytes for every set field. Example: firstFlag true and level 5 add 2 + 2
     * = 4 bytes to the superclass size.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.firstFlag != null) {
        size += CodedOutputByteBufferNano.computeBoolSize(1, this.firstFlag);
      }
      if (this.secondFlag != null) {
        size += CodedOutputByteBufferNano.computeBoolSize(2, this.secondFlag);
      }
      if (this.thirdFlag != null) {
        size += CodedOutputByteBufferNano.computeBoolSize(3, this.thirdFlag);
      }
      if (this.fourthFlag != null) {
        size += CodedOutputByteBufferNano.computeBoolSize(4, this.fourthFlag);
      }
      if (this.fifthFlag != null) {
        size += CodedOutputByteBufferNano.computeBoolSize(5, this.fifthFlag);
      }
      if (this.sixthFlag != null) {
        size += CodedOutputByteBufferNano.computeBoolSize(6, this.sixthFlag);
      }
      if (this.seventhFlag != null) {
        size += CodedOutputByteBufferNano.computeBoolSize(7, this.seventhFlag);
      }
      if (this.level != null) {
        size += CodedOutputByteBufferNano.computeInt32Size(8, this.level);
      }
      if (this.eighthFlag != null) {
        size += CodedOutputByteBufferNano.computeBoolSize(9, this.eighthFlag);
      }
      if (this.ninthFlag != null) {
        size += CodedOutputByteBufferNano.computeBoolSize(10, this.ninthFlag);
      }
      if (this.tenthFlag != null) {
        size += CodedOutputByteBufferNano.computeBoolSize(11, this.tenthFlag);
      }
      return size;
    }

    /**
     * Reads tags until the end of input or a tag the superclass refuses. Each known tag equals
     * fieldNumber << 3 with wire type 0 (varint): 8 is field 1, 16 is field 2, up to 88 for field
     * 11. A repeated tag overwrites the earlier value, so the last occurrence wins.
     */
    public FlagOptions readFrom(CodedInputByteBufferNano input) throws IOException {
      while (true) {
        int tag = input.readTag();
        // The default label sits before the case labels but only runs for tags with no matching
        // case, because Java switch labels match by value, not by position.
        switch (tag) {
          // readTag returns 0 at the end of the input, which ends the parse normally.
          case 0:
            return this;
          default:
            {
              // Any other tag is skipped and recorded by the superclass so writeTo can re-emit it.
              // A false result, which the runtime gives for an end-group tag, ends the parse and
              // returns what was read so far.
              if (!super.storeUnknownField(input, tag)) {
                return this;
              }
              break;
            }
          case 8:
            {
              this.firstFlag = input.readBool();
              break;
            }
          case 16:
            {
              this.secondFlag = input.readBool();
              break;
            }
          case 24:
            {
              this.thirdFlag = input.readBool();
              break;
            }
          case 32:
            {
              this.fourthFlag = input.readBool();
              break;
            }
          case 40:
            {
              this.fifthFlag = input.readBool();
              break;
            }
          case 48:
            {
              this.sixthFlag = input.readBool();
              break;
            }
          case 56:
            {
              this.seventhFlag = input.readBool();
              break;
            }
          case 64:
            {
              // Tag 64 is field 8 with the varint wire type, the level field; readInt32 accepts
              // negative values.
              this.level = input.readInt32();
              break;
            }
          case 72:
            {
              this.eighthFlag = input.readBool();
              break;
            }
          case 80:
            {
              this.ninthFlag = input.readBool();
              break;
            }
          case 88:
            {
              this.tenthFlag = input.readBool();
              break;
            }
        }
      }
    }

    /**
     * Fills a fresh instance from the whole array; MessageNano.mergeFrom reports truncated or
     * malformed bytes as InvalidProtocolBufferNanoException.
     */
    public static FlagOptions parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new FlagOptions(), data);
    }

    /**
     * Reads into a fresh instance from the stream's current position, so any limit on how far the
     * read goes is up to the caller.
     */
    public static FlagOptions parseFrom(CodedInputByteBufferNano input) throws IOException {
      return new FlagOptions().readFrom(input);
    }
  }

  /**
   * Option message with two optional booleans at fields 1 and 2. It follows the same write, size
   * and read pattern as FlagOptions, with tags 8 and 16.
   */
  final class BoolPairOptions extends ExtendableMessageNano<BoolPairOptions> {

    private static volatile BoolPairOptions[] cachedInstances;
    public Boolean firstFlag = null;
    public Boolean secondFlag = null;

    @Override
    public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
      return readFrom(input);
    }

    /**
     * Same double-checked lazy creation of a shared zero-length array as
     * FlagOptions.getCachedInstances.
     */
    public static BoolPairOptions[] getCachedInstances() {
      if (cachedInstances == null) {
        synchronized (InternalNano.LAZY_INIT_LOCK) {
          if (cachedInstances == null) {
            cachedInstances = new BoolPairOptions[0];
          }
        }
      }
      return cachedInstances;
    }

    public BoolPairOptions() {
      cachedSize = -1;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
      if (this.firstFlag != null) {
        output.writeBool(1, this.firstFlag);
      }
      if (this.secondFlag != null) {
        output.writeBool(2, this.secondFlag);
      }
      super.writeTo(output);
    }

    /**
     * Each set flag costs two bytes, one for the tag and one for the bool, so both set add 4 to
     * the superclass size.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.firstFlag != null) {
        size += CodedOutputByteBufferNano.computeBoolSize(1, this.firstFlag);
      }
      if (this.secondFlag != null) {
        size += CodedOutputByteBufferNano.computeBoolSize(2, this.secondFlag);
      }
      return size;
    }

    /**
     * Loops as in FlagOptions.readFrom: tag 8 sets firstFlag, tag 16 sets secondFlag, tag 0 ends,
     * and any other tag goes to the superclass.
     */
    public BoolPairOptions readFrom(CodedInputByteBufferNano input) throws IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default:
            {
              if (!super.storeUnknownField(input, tag)) {
                return this;
              }
              break;
            }
          case 8:
            {
              this.firstFlag = input.readBool();
              break;
            }
          case 16:
            {
              this.secondFlag = input.readBool();
              break;
            }
        }
      }
    }

    public static BoolPairOptions parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new BoolPairOptions(), data);
    }

    public static BoolPairOptions parseFrom(CodedInputByteBufferNano input) throws IOException {
      return new BoolPairOptions().readFrom(input);
    }
  }

  /**
   * Option message holding a repeated int32 at field 1, restricted to a whitelist of codes.
   * writeTo emits it unpacked, while readFrom accepts both unpacked (tag 8) and packed (tag 10)
   * input and drops values outside the whitelist, so a parse-then-write round trip can lose
   * elements.
   */
  final class IntListOptions extends ExtendableMessageNano<IntListOptions> {

    private static volatile IntListOptions[] cachedInstances;
    /**
     * Starts as the runtime's shared empty array rather than null. readFrom always assigns a new
     * array instead of filling the current one in place.
     */
    public int[] values = WireFormatNano.EMPTY_INT_ARRAY;

    @Override
    public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
      return readFrom(input);
    }

    public static IntListOptions[] getCachedInstances() {
      if (cachedInstances == null) {
        synchronized (InternalNano.LAZY_INIT_LOCK) {
          if (cachedInstances == null) {
            cachedInstances = new IntListOptions[0];
          }
        }
      }
      return cachedInstances;
    }

    public IntListOptions() {
      cachedSize = -1;
    }

    /**
     * Writes every element with its own field-1 tag, including values a caller set directly,
     * whitelisted or not; only parsing filters.
     */
    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
      // The null check covers a caller setting values to null; an empty array writes nothing.
      if (this.values != null && this.values.length > 0) {
        for (int i = 0; i < this.values.length; i++) {
          output.writeInt32(1, this.values[i]);
        }
      }
      super.writeTo(output);
    }

    /**
     * Sums the varint length of each element and adds one tag byte per element, matching the
     * unpacked layout of writeTo. Example: values {0, 1000} give 1 + 2 = 3 data bytes plus 2 tag
     * bytes, 5 in all; a negative element would take 10 data bytes.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.values != null && this.values.length > 0) {
        int dataSize = 0;
        for (int i = 0; i < this.values.length; i++) {
          int element = this.values[i];
          dataSize += CodedOutputByteBufferNano.computeInt32SizeNoTag(element);
        }
        size += dataSize;
        // Tag 8 (field 1, varint) fits in a single byte, so the tag cost is exactly one byte per
        // element.
        size += 1 * this.values.length;
      }
      return size;
    }

    /**
     * Merges into this instance: accepted values are appended after any already in values, so
     * reading the same input twice into one instance doubles the list.
     */
    public IntListOptions readFrom(CodedInputByteBufferNano input) throws IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default:
            {
              if (!super.storeUnknownField(input, tag)) {
                return this;
              }
              break;
            }
          case 8:
            {
              // Counts how many consecutive field-1 varint entries start here, then leaves the
              // input back at the first value; the count bounds the scratch array below.
              int length = WireFormatNano.getRepeatedFieldArrayLength(input, 8);
              int i;
              int currentLimit;
              // Sized for the case where every entry is accepted; validCount tracks the filled
              // slots, so the tail may stay unused.
              int[] fieldValues = new int[length];
              int validCount = 0;
              // Unpacked values: only known codes are kept, others are dropped.
              for (int index = 0; index < length; index++) {
                // The outer loop already consumed the first entry's tag, so only later entries
                // need their tag read before their value.
                if (index != 0) {
                  input.readTag();
                }
                // Read before filtering, so the input also advances past rejected entries.
                int value = input.readInt32();
                switch (value) {
                  case 0:
                  case 999:
                  case 1000:
                  case 1001:
                  case 1002:
                  case 1003:
                  case 1004:
                  case 1005:
                  case 1006:
                  case 1007:
                  case 1100:
                  case 1102:
                  case 1103:
                  case 1104:
                  case 1105:
                  case 1106:
                  case 1107:
                  case 1108:
                  case 1200:
                  case 1201:
                  case 1202:
                  case 1203:
                  case 1204:
                  case 1300:
                  case 1301:
                  case 1400:
                  case 1401:
                  case 1500:
                  case 1501:
                  case 1600:
                  case 1601:
                  case 1700:
                  case 1701:
                  case 1702:
                  case 1800:
                  case 1801:
                  case 1802:
                  case 1803:
                  case 1900:
                  case 1901:
                  case 2000:
                  case 2100:
                  case 2101:
                  case 2300:
                  case 2400:
                  case 2500:
                  case 2600:
                  case 2601:
                  case 2602:
                  case 9900:
                  case 9901:
                  case 9902:
                  case 9903:
                  case 9904:
                  case 9905:
                    {
                      fieldValues[validCount] = value;
                      validCount++;
                    }
                }
              }
              // If every entry was rejected, nothing changes and values keeps its earlier array,
              // possibly the shared empty one.
              if (validCount != 0) {
                if (this.values == null) {
                  i = 0;
                } else {
                  i = this.values.length;
                }
                // With nothing stored yet and no rejected entries, the scratch array already has
                // the exact length and is adopted as is. Example: entries 1000, 42, 2600 give
                // validCount 2 of length 3, so a new array of existing length plus 2 is built
                // holding 1000 and 2600.
                if (i == 0 && validCount == fieldValues.length) {
                  this.values = fieldValues;
                } else {
                  int[] newArray = new int[(i + validCount)];
                  if (i != 0) {
                    System.arraycopy(this.values, 0, newArray, 0, i);
                  }
                  System.arraycopy(fieldValues, 0, newArray, i, validCount);
                  this.values = newArray;
                }
              }
              break;
            }
          // Tag 10 is field 1 with wire type 2, the packed encoding: a byte length followed by
          // back-to-back varints.
          case 10:
            {
              // Packed values: count the known codes first, then rewind and copy them.
              int limit = input.pushLimit(input.readRawVarint32());
              // arrayLimit counts accepted values only, so the array built below has no unused
              // slots. The limit pushed just above makes getBytesUntilLimit reach 0 at the end of
              // the packed run.
              int arrayLimit = 0;
              // The position of the first packed value is saved so the second pass can rewind to
              // it after counting.
              int arrayPos = input.getPosition();
              // The first pass reads each varint only to test it against the whitelist. Example: a
              // 4-byte run holding 0, 1000 and 5 (1, 2 and 1 bytes) leaves arrayLimit at 2.
              while (input.getBytesUntilLimit() > 0) {
                switch (input.readInt32()) {
                  case 0:
                  case 999:
                  case 1000:
                  case 1001:
                  case 1002:
                  case 1003:
                  case 1004:
                  case 1005:
                  case 1006:
                  case 1007:
                  case 1100:
                  case 1102:
                  case 1103:
                  case 1104:
                  case 1105:
                  case 1106:
                  case 1107:
                  case 1108:
                  case 1200:
                  case 1201:
                  case 1202:
                  case 1203:
                  case 1204:
                  case 1300:
                  case 1301:
                  case 1400:
                  case 1401:
                  case 1500:
                  case 1501:
                  case 1600:
                  case 1601:
                  case 1700:
                  case 1701:
                  case 1702:
                  case 1800:
                  case 1801:
                  case 1802:
                  case 1803:
                  case 1900:
                  case 1901:
                  case 2000:
                  case 2100:
                  case 2101:
                  case 2300:
                  case 2400:
                  case 2500:
                  case 2600:
                  case 2601:
                  case 2602:
                  case 9900:
                  case 9901:
                  case 9902:
                  case 9903:
                  case 9904:
                  case 9905:
                    {
                      arrayLimit++;
                    }
                }
              }
              // With no accepted values the run is already fully consumed, so no rewind or
              // allocation happens and values is left as it was.
              if (arrayLimit != 0) {
                // Second pass over the same bytes; the pushed limit is still in force, so the copy
                // loop stops at the same end point.
                input.rewindToPosition(arrayPos);
                int currentLimit;
                if (this.values == null) {
                  currentLimit = 0;
                } else {
                  currentLimit = this.values.length;
                }
                // Exact size: the earlier values plus the counted accepted ones. Both passes test
                // the same case list, which is what keeps the copy index inside the array; the
                // lists have to be changed together.
                int[] newArray = new int[(currentLimit + arrayLimit)];
                if (currentLimit != 0) {
                  System.arraycopy(this.values, 0, newArray, 0, currentLimit);
                }
                while (input.getBytesUntilLimit() > 0) {
                  int value = input.readInt32();
                  switch (value) {
                    case 0:
                    case 999:
                    case 1000:
                    case 1001:
                    case 1002:
                    case 1003:
                    case 1004:
                    case 1005:
                    case 1006:
                    case 1007:
                    case 1100:
                    case 1102:
                    case 1103:
                    case 1104:
                    case 1105:
                    case 1106:
                    case 1107:
                    case 1108:
                    case 1200:
                    case 1201:
                    case 1202:
                    case 1203:
                    case 1204:
                    case 1300:
                    case 1301:
                    case 1400:
                    case 1401:
                    case 1500:
                    case 1501:
                    case 1600:
                    case 1601:
                    case 1700:
                    case 1701:
                    case 1702:
                    case 1800:
                    case 1801:
                    case 1802:
                    case 1803:
                    case 1900:
                    case 1901:
                    case 2000:
                    case 2100:
                    case 2101:
                    case 2300:
                    case 2400:
                    case 2500:
                    case 2600:
                    case 2601:
                    case 2602:
                    case 9900:
                    case 9901:
                    case 9902:
                    case 9903:
                    case 9904:
                    case 9905:
                      {
                        newArray[currentLimit] = value;
                        currentLimit++;
                      }
                  }
                }
                this.values = newArray;
              }
              // Restores the enclosing limit returned by pushLimit so the outer parse can continue
              // past the packed run; this runs whether or not any value was accepted.
              input.popLimit(limit);
              break;
            }
        }
      }
    }

    /**
     * Entry points as in FlagOptions, starting from an instance whose values array is empty.
     */
    public static IntListOptions parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new IntListOptions(), data);
    }

    public static IntListOptions parseFrom(CodedInputByteBufferNano input) throws IOException {
      return new IntListOptions().readFrom(input);
    }
  }

  /**
   * Same field layout, whitelist and packed and unpacked reading as IntListOptions. fieldIntList
   * on FieldOptions uses this class, while messageIntList on MessageOptions uses IntListOptions.
   */
  final class AltIntListOptions extends ExtendableMessageNano<AltIntListOptions> {

    private static volatile AltIntListOptions[] cachedInstances;
    public int[] values = WireFormatNano.EMPTY_INT_ARRAY;

    @Override
    public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
      return readFrom(input);
    }

    public static AltIntListOptions[] getCachedInstances() {
      if (cachedInstances == null) {
        synchronized (InternalNano.LAZY_INIT_LOCK) {
          if (cachedInstances == null) {
            cachedInstances = new AltIntListOptions[0];
          }
        }
      }
      return cachedInstances;
    }

    public AltIntListOptions() {
      cachedSize = -1;
    }

    /**
     * Unpacked output with one field-1 tag per element, identical to IntListOptions.writeTo.
     */
    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
      if (this.values != null && this.values.length > 0) {
        for (int i = 0; i < this.values.length; i++) {
          output.writeInt32(1, this.values[i]);
        }
      }
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.values != null && this.values.length > 0) {
        int dataSize = 0;
        for (int i = 0; i < this.values.length; i++) {
          int element = this.values[i];
          dataSize += CodedOutputByteBufferNano.computeInt32SizeNoTag(element);
        }
        size += dataSize;
        size += 1 * this.values.length;
      }
      return size;
    }

    /**
     * Same two-path reader as IntListOptions.readFrom, with tag 8 for unpacked entries and tag 10
     * for a packed run. Any change to the accepted codes must be made in both classes and in every
     * case list of each.
     */
    public AltIntListOptions readFrom(CodedInputByteBufferNano input) throws IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default:
            {
              if (!super.storeUnknownField(input, tag)) {
                return this;
              }
              break;
            }
          // Unpacked entries are appended after existing values; rejected ones are dropped rather
          // than kept as unknown fields, so they are not written back out.
          case 8:
            {
              int length = WireFormatNano.getRepeatedFieldArrayLength(input, 8);
              int i;
              int currentLimit;
              int[] fieldValues = new int[length];
              int validCount = 0;
              // Unpacked values: only known codes are kept, others are dropped.
              for (int index = 0; index < length; index++) {
                if (index != 0) {
                  input.readTag();
                }
                int value = input.readInt32();
                switch (value) {
                  case 0:
                  case 999:
                  case 1000:
                  case 1001:
                  case 1002:
                  case 1003:
                  case 1004:
                  case 1005:
                  case 1006:
                  case 1007:
                  case 1100:
                  case 1102:
                  case 1103:
                  case 1104:
                  case 1105:
                  case 1106:
                  case 1107:
                  case 1108:
                  case 1200:
                  case 1201:
                  case 1202:
                  case 1203:
                  case 1204:
                  case 1300:
                  case 1301:
                  case 1400:
                  case 1401:
                  case 1500:
                  case 1501:
                  case 1600:
                  case 1601:
                  case 1700:
                  case 1701:
                  case 1702:
                  case 1800:
                  case 1801:
                  case 1802:
                  case 1803:
                  case 1900:
                  case 1901:
                  case 2000:
                  case 2100:
                  case 2101:
                  case 2300:
                  case 2400:
                  case 2500:
                  case 2600:
                  case 2601:
                  case 2602:
                  case 9900:
                  case 9901:
                  case 9902:
                  case 9903:
                  case 9904:
                  case 9905:
                    {
                      fieldValues[validCount] = value;
                      validCount++;
                    }
                }
              }
              if (validCount != 0) {
                if (this.values == null) {
                  i = 0;
                } else {
                  i = this.values.length;
                }
                if (i == 0 && validCount == fieldValues.length) {
                  this.values = fieldValues;
                } else {
                  int[] newArray = new int[(i + validCount)];
                  if (i != 0) {
                    System.arraycopy(this.values, 0, newArray, 0, i);
                  }
                  System.arraycopy(fieldValues, 0, newArray, i, validCount);
                  this.values = newArray;
                }
              }
              break;
            }
          // The count from the first pass sizes the array that the second pass fills, so the two
          // case lists below must stay identical.
          case 10:
            {
              // Packed values: count the known codes first, then rewind and copy them.
              int limit = input.pushLimit(input.readRawVarint32());
              int arrayLimit = 0;
              int arrayPos = input.getPosition();
              while (input.getBytesUntilLimit() > 0) {
                switch (input.readInt32()) {
                  case 0:
                  case 999:
                  case 1000:
                  case 1001:
                  case 1002:
                  case 1003:
                  case 1004:
                  case 1005:
                  case 1006:
                  case 1007:
                  case 1100:
                  case 1102:
                  case 1103:
                  case 1104:
                  case 1105:
                  case 1106:
                  case 1107:
                  case 1108:
                  case 1200:
                  case 1201:
                  case 1202:
                  case 1203:
                  case 1204:
                  case 1300:
                  case 1301:
                  case 1400:
                  case 1401:
                  case 1500:
                  case 1501:
                  case 1600:
                  case 1601:
                  case 1700:
                  case 1701:
                  case 1702:
                  case 1800:
                  case 1801:
                  case 1802:
                  case 1803:
                  case 1900:
                  case 1901:
                  case 2000:
                  case 2100:
                  case 2101:
                  case 2300:
                  case 2400:
                  case 2500:
                  case 2600:
                  case 2601:
                  case 2602:
                  case 9900:
                  case 9901:
                  case 9902:
                  case 9903:
                  case 9904:
                  case 9905:
                    {
                      arrayLimit++;
                    }
                }
              }
              if (arrayLimit != 0) {
                input.rewindToPosition(arrayPos);
                int currentLimit;
                if (this.values == null) {
                  currentLimit = 0;
                } else {
                  currentLimit = this.values.length;
                }
                int[] newArray = new int[(currentLimit + arrayLimit)];
                if (currentLimit != 0) {
                  System.arraycopy(this.values, 0, newArray, 0, currentLimit);
                }
                while (input.getBytesUntilLimit() > 0) {
                  int value = input.readInt32();
                  switch (value) {
                    case 0:
                    case 999:
                    case 1000:
                    case 1001:
                    case 1002:
                    case 1003:
                    case 1004:
                    case 1005:
                    case 1006:
                    case 1007:
                    case 1100:
                    case 1102:
                    case 1103:
                    case 1104:
                    case 1105:
                    case 1106:
                    case 1107:
                    case 1108:
                    case 1200:
                    case 1201:
                    case 1202:
                    case 1203:
                    case 1204:
                    case 1300:
                    case 1301:
                    case 1400:
                    case 1401:
                    case 1500:
                    case 1501:
                    case 1600:
                    case 1601:
                    case 1700:
                    case 1701:
                    case 1702:
                    case 1800:
                    case 1801:
                    case 1802:
                    case 1803:
                    case 1900:
                    case 1901:
                    case 2000:
                    case 2100:
                    case 2101:
                    case 2300:
                    case 2400:
                    case 2500:
                    case 2600:
                    case 2601:
                    case 2602:
                    case 9900:
                    case 9901:
                    case 9902:
                    case 9903:
                    case 9904:
                    case 9905:
                      {
                        newArray[currentLimit] = value;
                        currentLimit++;
                      }
                  }
                }
                this.values = newArray;
              }
              // Restores the enclosing limit once the packed run has been consumed.
              input.popLimit(limit);
              break;
            }
        }
      }
    }

    /**
     * Parses a whole byte array into a fresh instance whose values array starts empty.
     */
    public static AltIntListOptions parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new AltIntListOptions(), data);
    }

    public static AltIntListOptions parseFrom(CodedInputByteBufferNano input) throws IOException {
      return new AltIntListOptions().readFrom(input);
    }
  }

  /**
   * Extension handles are read and written through the options message they extend. The first
   * argument is the descriptor field type (14 enum, 11 message, 8 bool, 9 string). The class gives
   * the Java value type, so enum options surface as Integer, and the long is the wire tag used to
   * find the extension in that message's stored bytes.
   */
  Extension<DescriptorProtos.FieldOptions, Integer> fieldLevel = Extension.createPrimitiveTyped(14, Integer.class, 320606240L);
  Extension<DescriptorProtos.FieldOptions, FlagOptions> fieldFlags = Extension.createMessageTyped(11, FlagOptions.class, 322167938L);
  Extension<DescriptorProtos.FieldOptions, BoolPairOptions> fieldBoolPair = Extension.createMessageTyped(11, BoolPairOptions.class, 557175690L);
  Extension<DescriptorProtos.FieldOptions, AltIntListOptions> fieldIntList = Extension.createMessageTyped(11, AltIntListOptions.class, 320748578L);
  Extension<DescriptorProtos.FieldOptions, Integer> fieldRank = Extension.createPrimitiveTyped(14, Integer.class, 321772504L);
  /**
   * Repeated message extension: the value is an array of SettingsProto.Setting, one element per
   * occurrence of the tag.
   */
  Extension<DescriptorProtos.FieldOptions, SettingsProto.Setting[]> fieldIntListArray = Extension.createRepeatedMessageTyped(11, SettingsProto.Setting[].class, 321791010L);
  Extension<DescriptorProtos.MessageOptions, Integer> messageLevel = Extension.createPrimitiveTyped(14, Integer.class, 329195088L);
  Extension<DescriptorProtos.MessageOptions, FlagOptions> messageFlags = Extension.createMessageTyped(11, FlagOptions.class, 332409594L);
  /**
   * Carries the same tag as fieldBoolPair; they do not collide because each extends a different
   * options message.
   */
  Extension<DescriptorProtos.MessageOptions, BoolPairOptions> messageBoolPair = Extension.createMessageTyped(11, BoolPairOptions.class, 557175690L);
  Extension<DescriptorProtos.MessageOptions, IntListOptions> messageIntList = Extension.createMessageTyped(11, IntListOptions.class, 333955066L);
  Extension<DescriptorProtos.MessageOptions, SettingsProto.Setting[]> messageIntListArray = Extension.createRepeatedMessageTyped(11, SettingsProto.Setting[].class, 335279898L);
  /**
   * File-level options: one bool extension and one string extension on FileOptions.
   */
  Extension<DescriptorProtos.FileOptions, Boolean> fileEnabled = Extension.createPrimitiveTyped(8, Boolean.class, 348809280L);
  Extension<DescriptorProtos.FileOptions, String> fileName = Extension.createPrimitiveTyped(9, String.class, 570439634L);

  /**
   * Named constants for exactly the values the IntListOptions and AltIntListOptions readers
   * accept, listed out of numeric order. The readers compare against literals rather than these
   * constants, so adding a code here alone leaves parsing unchanged.
   */
  interface KnownCodes {

    int CODE_1401 = 1401;
    int CODE_1500 = 1500;
    int CODE_1501 = 1501;
    int CODE_1600 = 1600;
    int CODE_1601 = 1601;
    int CODE_1700 = 1700;
    int CODE_1701 = 1701;
    int CODE_1702 = 1702;
    int CODE_1800 = 1800;
    int CODE_1801 = 1801;
    int CODE_1802 = 1802;
    int CODE_1803 = 1803;
    int CODE_1900 = 1900;
    int CODE_1901 = 1901;
    int CODE_2000 = 2000;
    int CODE_2100 = 2100;
    int CODE_2101 = 2101;
    int CODE_2300 = 2300;
    int CODE_2400 = 2400;
    int CODE_2500 = 2500;
    int CODE_2600 = 2600;
    int CODE_2601 = 2601;
    int CODE_2602 = 2602;
    int CODE_9900 = 9900;
    int CODE_9901 = 9901;
    int CODE_9902 = 9902;
    int CODE_0 = 0;
    int CODE_9903 = 9903;
    int CODE_9904 = 9904;
    int CODE_9905 = 9905;
    int CODE_999 = 999;
    int CODE_1000 = 1000;
    int CODE_1001 = 1001;
    int CODE_1002 = 1002;
    int CODE_1003 = 1003;
    int CODE_1004 = 1004;
    int CODE_1005 = 1005;
    int CODE_1006 = 1006;
    int CODE_1007 = 1007;
    int CODE_1100 = 1100;
    int CODE_1102 = 1102;
    int CODE_1103 = 1103;
    int CODE_1104 = 1104;
    int CODE_1105 = 1105;
    int CODE_1106 = 1106;
    int CODE_1107 = 1107;
    int CODE_1108 = 1108;
    int CODE_1200 = 1200;
    int CODE_1201 = 1201;
    int CODE_1202 = 1202;
    int CODE_1203 = 1203;
    int CODE_1204 = 1204;
    int CODE_1300 = 1300;
    int CODE_1301 = 1301;
    int CODE_1400 = 1400;
  }

  /**
   * Seven int constants, 0 through 6. As interface fields they are compile-time constants, so code
   * using them inlines the values and has to be recompiled if they change.
   */
  interface SmallCodes {

    int ZERO = 0;
    int ONE = 1;
    int TWO = 2;
    int THREE = 3;
    int FOUR = 4;
    int FIVE = 5;
    int SIX = 6;
  }
}
