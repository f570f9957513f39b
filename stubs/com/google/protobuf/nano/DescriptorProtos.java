package com.google.protobuf.nano;

import java.io.IOException;

/**
 * Stand-in for protobuf's descriptor.proto option messages (protobuf-javanano 3.1.0 ships no DescriptorProtos).
 * Only what the custom-option extensions need: each options message is extendable and keeps every field it reads
 * as unknown data, so getExtension/setExtension work on it and it writes them back.
 */
public final class DescriptorProtos {

    private DescriptorProtos() {
    }

    /** google.protobuf.FieldOptions */
    public static final class FieldOptions extends ExtendableMessageNano<FieldOptions> {
        public FieldOptions() {
            cachedSize = -1;
        }

        @Override
        public FieldOptions mergeFrom(CodedInputByteBufferNano input) throws IOException {
            return readInto(this, input);
        }
    }

    /** google.protobuf.MessageOptions */
    public static final class MessageOptions extends ExtendableMessageNano<MessageOptions> {
        public MessageOptions() {
            cachedSize = -1;
        }

        @Override
        public MessageOptions mergeFrom(CodedInputByteBufferNano input) throws IOException {
            return readInto(this, input);
        }
    }

    /** google.protobuf.FileOptions */
    public static final class FileOptions extends ExtendableMessageNano<FileOptions> {
        public FileOptions() {
            cachedSize = -1;
        }

        @Override
        public FileOptions mergeFrom(CodedInputByteBufferNano input) throws IOException {
            return readInto(this, input);
        }
    }

    /** Stores every field as unknown data until the input ends. */
    private static <M extends ExtendableMessageNano<M>> M readInto(M message, CodedInputByteBufferNano input)
            throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag == 0 || !message.storeUnknownField(input, tag)) {
                return message;
            }
        }
    }
}
