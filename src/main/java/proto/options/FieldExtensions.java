/*
 * Declares one message-typed extension on field options whose value is a CustomOption, a nano
 * message with an optional priority, three optional strings and a repeated list of codes. Here
 * unset means null: writeTo and computeSerializedSize skip null fields, and readFrom stores
 * whatever priority or string the wire holds. Only codes is filtered, keeping elements equal to 0
 * or 1 and appending them after existing ones. The ExtendableMessageNano base stores unknown tags
 * and writes them back after the known fields.
 */
package proto.options;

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
 * Message-typed extension declared on field options.
 */
public interface FieldExtensions {
    /**
     * Built with type code 11, CustomOption as the value class and its own wire tag, so reading
     * this extension from a FieldOptions yields a CustomOption.
     */
    Extension<DescriptorProtos.FieldOptions, CustomOption> customOption = Extension.createMessageTyped(
        11, CustomOption.class, 934345194L);

    final class CustomOption extends ExtendableMessageNano<CustomOption> {
        /**
         * 0 and 1 are the only values readFrom keeps for codes elements.
         */
        public interface OptionValues {
            int zeroValue = 0;
            int oneValue = 1;
        }

        /**
         * Boxed so that null can mark unset, which lets any int, including Integer.MIN_VALUE, be
         * stored and written.
         */
        public Integer priority;

        public String name;

        public String title;

        public String summary;

        /**
         * Starts as the shared empty int array and is replaced by a new array each time parsing
         * appends elements.
         */
        public int[] codes;

        /**
         * Zero-length array returned by getInstances, created lazily under the shared nano lock.
         */
        private static volatile CustomOption[] instanceCache;

        @Override
        public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
            return readFrom(input);
        }

        public static CustomOption[] getInstances() {
            if (instanceCache == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (instanceCache == null) {
                        instanceCache = new CustomOption[0];
                    }
                }
            }
            return instanceCache;
        }

        /**
         * All optional fields start null, and cachedSize of -1 means no size has been computed
         * yet.
         */
        public CustomOption() {
            this.priority = null;
            this.name = null;
            this.title = null;
            this.summary = null;
            this.codes = WireFormatNano.EMPTY_INT_ARRAY;
            this.cachedSize = -1;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // priority is unboxed only after the null check, so an unset value cannot throw here.
            if (priority != null) {
                output.writeInt32(1, priority);
            }
            if (name != null) {
                output.writeString(2, name);
            }
            if (title != null) {
                output.writeString(3, title);
            }
            if (summary != null) {
                output.writeString(4, summary);
            }
            // codes goes out unpacked, one tag per element, after the strings so output stays in
            // field-number order.
            if (codes != null && codes.length > 0) {
                for (int i = 0; i < codes.length; i++) {
                    output.writeInt32(5, codes[i]);
                }
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (priority != null) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, priority);
            }
            if (name != null) {
                size += CodedOutputByteBufferNano.computeStringSize(2, name);
            }
            if (title != null) {
                size += CodedOutputByteBufferNano.computeStringSize(3, title);
            }
            if (summary != null) {
                size += CodedOutputByteBufferNano.computeStringSize(4, summary);
            }
            // Tag 40 fits in one byte, so the list costs each value's varint length plus one byte
            // per element; codes {1, 0} takes 2 + 2 = 4 bytes.
            if (codes != null && codes.length > 0) {
                int dataSize = 0;
                for (int i = 0; i < codes.length; i++) {
                    dataSize += CodedOutputByteBufferNano.computeInt32SizeNoTag(codes[i]);
                }
                size += dataSize;
                size += 1 * codes.length;
            }
            return size;
        }

        /**
         * Tags 18, 26 and 34 are fields 2, 3 and 4 with length-delimited wire type ((n << 3) | 2).
         * Field 5 comes as tag 40 unpacked or tag 42 packed. Priority and the strings overwrite
         * earlier values, so the last occurrence wins.
         */
        public CustomOption readFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                    return this;
                    case 8:
                    this.priority = input.readInt32();
                    break;
                    case 18:
                    this.name = input.readString();
                    break;
                    case 26:
                    this.title = input.readString();
                    break;
                    case 34:
                    this.summary = input.readString();
                    break;
                    case 40: {
                        // Sizes the array from the run of consecutive tag-40 entries; the first
                        // tag is already consumed, so readTag is needed only for later entries.
                        int valuesSize = WireFormatNano.getRepeatedFieldArrayLength(input, 40);
                        int[] values = new int[valuesSize];
                        int values_i = 0;
                        for (int i = 0; i < valuesSize; i++) {
                            if (i != 0) {
                                input.readTag();
                            }
                            int value = input.readInt32();
                            switch (value) {
                                case 0:
                                case 1:
                                values[values_i++] = value;
                                break;
                            }
                        }
                        // Trace: with codes empty and entries 1, 3, 0 arriving, 3 is dropped and
                        // values_i is 2 of 3. A new array {1, 0} is therefore built instead of
                        // reusing values, which has an unused trailing slot.
                        if (values_i != 0) {
                            int i = codes == null ? 0 : codes.length;
                            if (i == 0 && values_i == values.length) {
                                this.codes = values;
                                break;
                            }
                            int[] newArray = new int[i + values_i];
                            if (i != 0) {
                                System.arraycopy(codes, 0, newArray, 0, i);
                            }
                            System.arraycopy(values, 0, newArray, i, values_i);
                            this.codes = newArray;
                        }
                    } break;
                    case 42: {
                        // For a packed run, accepted values within the pushed limit are counted,
                        // then the stream is rewound and they are copied in a second pass. If none
                        // match, the run's bytes are still consumed and codes is unchanged;
                        // popLimit then restores the outer bound.
                        int byteLimit = input.readRawVarint32();
                        int oldLimit = input.pushLimit(byteLimit);
                        int arrayLength = 0;
                        int startPos = input.getPosition();
                        while (input.getBytesUntilLimit() > 0) {
                            switch (input.readInt32()) {
                                case 0:
                                case 1:
                                arrayLength++;
                                break;
                            }
                        }
                        if (arrayLength != 0) {
                            input.rewindToPosition(startPos);
                            int i = codes == null ? 0 : codes.length;
                            int[] newArray = new int[i + arrayLength];
                            if (i != 0) {
                                System.arraycopy(codes, 0, newArray, 0, i);
                            }
                            while (input.getBytesUntilLimit() > 0) {
                                int value = input.readInt32();
                                switch (value) {
                                    case 0:
                                    case 1:
                                    newArray[i++] = value;
                                    break;
                                }
                            }
                            this.codes = newArray;
                        }
                        input.popLimit(oldLimit);
                    } break;
                    default: {
                        // false means an end-group tag ended the message; other unknown fields are
                        // stored and written back later.
                        if (!super.storeUnknownField(input, tag)) {
                            return this;
                        }
                    } break;
                }
            }
        }

        /**
         * Parses a whole byte array into a new CustomOption and throws
         * InvalidProtocolBufferNanoException on malformed data.
         */
        public static CustomOption parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new CustomOption(), data);
        }

        /**
         * Reads a stream into a new instance until end of input or an end-group tag.
         */
        public static CustomOption parseFromInput(CodedInputByteBufferNano input) throws IOException {
            return new CustomOption().readFrom(input);
        }
    }
}
