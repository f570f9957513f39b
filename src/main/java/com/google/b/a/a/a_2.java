/*
 * A protocol-buffer message with an optional int32 field 1 and an optional string field 2,
 * together with the values field 1 accepts. Integer.MIN_VALUE and null mean a field is unset, so
 * writeTo and computeSerializedSize leave such fields out. Parsing reads tags until tag 0 and
 * keeps unrecognised fields through the extendable base class.
 */
package com.google.b.a.a;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

public interface a_2 {
  public static final class a_3 extends
      ExtendableMessageNano<a_3> {

    /**
     * A shared empty array, created once by double-checked locking. Volatile lets threads see it
     * fully built without taking the lock.
     */
    private static volatile a_3[] c;
    public static a_3[] a() {
      // Lazily initializes the empty array
      if (c == null) {
        synchronized (
            InternalNano.LAZY_INIT_LOCK) {
          if (c == null) {
            c = new a_3[0];
          }
        }
      }
      return c;
    }

    public int a = Integer.MIN_VALUE;

    public String b = null;

    public a_3() {
      // -1 means the serialized size has not been computed yet.
      this.cachedSize = -1;
    }

    @Override
    public MessageNano mergeFrom(CodedInputByteBufferNano input)
        throws IOException {
      return this.a(input);
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output)
        throws IOException {
      if(this.a != Integer.MIN_VALUE) {
        output.writeInt32(1, this.a);
      }
      if(this.b != null) {
        output.writeString(2, this.b);
      }
      // Unknown fields stored during parsing are written after the known ones.
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if(this.a != Integer.MIN_VALUE) {
        size += CodedOutputByteBufferNano.computeInt32Size(1, this.a);
      }
      if(this.b != null) {
        size += CodedOutputByteBufferNano.computeStringSize(2, this.b);
      }
      return size;
    }

    public a_3 a(
            CodedInputByteBufferNano input)
        throws IOException {
      while (true) {
        // A tag is (field number << 3) | wire type. So 8 is field 1 as a varint, and 18 is field 2
        // length-delimited (2 << 3 | 2).
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          case 8: {
              int temp = input.readInt32();
              // Only known values are accepted; others are skipped
              switch (temp) {
                case b_2.a:
                case b_2.b:
                case b_2.c:
                case b_2.d:
                case b_2.e:
                case b_2.f:
                case b_2.g:
                case b_2.h:
                case b_2.i:
                  // An unlisted value such as 5 leaves the previous value of a in place.
                  this.a = temp;
                  break;
                default:
                  break;
              }
              break;
            }
          case 18:
            this.b = input.readString();
            break;
          default: {
            // Parsing ends early when the base class reports that the tag cannot be stored.
            if (!super.storeUnknownField(input, tag)) {
              return this;
            }
            break;
          }
        }
      }
    }

    public static a_3 a(byte[] data) throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new a_3(), data);
    }

    public static a_3 b(CodedInputByteBufferNano input) throws IOException {
      return new a_3().a(input);
    }
  }

  /**
   * The only values the parser accepts for field a.
   */
  public interface b_2 {
    int a = 0;

    int b = 10;

    int c = 20;

    int d = 21;

    int e = 30;

    int f = 40;

    int g = 50;

    int h = 60;

    int i = 1000;

  }
}
