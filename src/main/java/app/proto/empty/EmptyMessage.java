/*
 * A protobuf nano message with no declared fields. readFrom hands every nonzero tag to the
 * extendable base class, which keeps it as an unknown field. parseFrom and parseFromStream each
 * build a fresh instance and parse into it.
 */
package app.proto.empty;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

public final class EmptyMessage extends ExtendableMessageNano<EmptyMessage> {

  private static volatile EmptyMessage[] _emptyArray;

  @Override
  public MessageNano mergeFrom(CodedInputByteBufferNano nano) throws IOException {
    return readFrom(nano);
  }

  public static EmptyMessage[] emptyArray() {
    // Double-checked lazy creation of one shared zero-length array under the library's global
    // lock; volatile lets other threads see the array once it is set.
    if (_emptyArray == null) {
      synchronized (InternalNano.LAZY_INIT_LOCK) {
        if (_emptyArray == null) {
          _emptyArray = new EmptyMessage[0];
        }
      }
    }
    return _emptyArray;
  }

  public EmptyMessage() {
    // -1 marks the cached serialized size as not yet computed.
    cachedSize = -1;
  }

            public EmptyMessage readFrom(CodedInputByteBufferNano input) throws java.io.IOException {
    int lastTag;
    while (true) {
      lastTag = input.readTag();
      switch (lastTag) {
        // Tag 0 means the input is exhausted.
        case 0: return this;

        // storeUnknownField returns false on an end-group tag, and that ends this message.
        default: if (super.storeUnknownField(input, lastTag)) {break;} return this;
      }
    }
  }

  public static EmptyMessage parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
    return MessageNano.mergeFrom(new EmptyMessage(), data);
  }

  public static EmptyMessage parseFromStream(CodedInputByteBufferNano data) throws java.io.IOException {
    return new EmptyMessage().readFrom(data);
  }
}
