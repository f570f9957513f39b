/*
 * Defines three groups of int constants and four small protobuf nano messages whose int fields
 * accept only fixed value ranges. Each message follows the same cycle. Its constructor marks each
 * scalar unset with Integer.MIN_VALUE, and writeTo and computeSerializedSize emit only fields that
 * differ from that marker. readFrom loops over wire tags and assigns a value only when it is in
 * the field's accepted range; values outside it are read and dropped, so the field keeps what it
 * held. Unrecognised tags go to the ExtendableMessageNano unknown-field store, which the base
 * writeTo emits after the known fields.
 */
package proto.messages;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public interface MessageTypes {
    /**
     * 0 and 1 are the only values TogglePair.readFrom and DisplayConfig.readFrom accept for
     * enabledFlag, visibleFlag and enabled.
     */
    interface FlagConstants {
        int flagOff = 0;
        int flagOn = 1;
    }

    /**
     * These six values, 0 through 5, are the range readFrom accepts for both LevelPair fields, for
     * DisplayConfig.level and for each kinds element.
     */
    interface LevelConstants {
        int levelZero = 0;
        int levelOne = 1;
        int levelTwo = 2;
        int levelThree = 3;
        int levelFour = 4;
        int levelFive = 5;
    }

    /**
     * Both ModePair fields and DisplayConfig.category accept exactly these four values, 0 through
     * 3.
     */
    interface ModeConstants {
        int modeZero = 0;
        int modeOne = 1;
        int modeTwo = 2;
        int modeThree = 3;
    }

    /**
     * Message with two level fields, numbers 1 and 2, each keeping only 0 through 5 when parsed;
     * Integer.MIN_VALUE in a field means unset and keeps it off the wire.
     */
    final class LevelPair extends ExtendableMessageNano<LevelPair> {
        public int sourceLevel;

        public int targetLevel;

        /**
         * Zero-length array handed out by getInstances; volatile so that the reference assigned
         * inside the lock is seen by threads that read it without locking.
         */
        private static volatile LevelPair[] instanceCache;

        @Override
        public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
            return readFrom(input);
        }

        /**
         * Double-checked lazy initialization: the unlocked null test avoids taking the lock after
         * the first call, and the second test under the shared nano lock stops two threads from
         * each creating an array. The result always has length zero.
         */
        public static LevelPair[] getInstances() {
            if (instanceCache == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (instanceCache == null) {
                        instanceCache = new LevelPair[0];
                    }
                }
            }
            return instanceCache;
        }

        /**
         * Integer.MIN_VALUE marks a field unset because parsing never stores it; cachedSize of -1
         * tells the base class no size has been computed yet.
         */
        public LevelPair() {
            this.sourceLevel = Integer.MIN_VALUE;
            this.targetLevel = Integer.MIN_VALUE;
            this.cachedSize = -1;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Fields go out in field-number order, and the base call then appends any stored
            // unknown fields.
            if (sourceLevel != Integer.MIN_VALUE) {
                output.writeInt32(1, sourceLevel);
            }
            if (targetLevel != Integer.MIN_VALUE) {
                output.writeInt32(2, targetLevel);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Must mirror writeTo: the base size covers stored unknown fields, and each set field
            // adds its tag plus varint length, so both methods have to skip the same unset fields
            // or the computed size will not match the bytes written.
            int size = super.computeSerializedSize();
            if (sourceLevel != Integer.MIN_VALUE) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, sourceLevel);
            }
            if (targetLevel != Integer.MIN_VALUE) {
                size += CodedOutputByteBufferNano.computeInt32Size(2, targetLevel);
            }
            return size;
        }

        /**
         * Reads tags until readTag returns 0 at end of input. Tag 8 is field 1 with varint wire
         * type ((1 << 3) | 0) and tag 16 is field 2. A value outside 0..5 is discarded without
         * touching the field or the unknown-field store; reading 7 for tag 8, for example, leaves
         * sourceLevel at its prior value.
         */
        public LevelPair readFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                    return this;
                    case 8: {
                        int value = input.readInt32();
                        switch (value) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            this.sourceLevel = value;
                            break;
                        }
                    } break;
                    case 16: {
                        int value = input.readInt32();
                        switch (value) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            this.targetLevel = value;
                            break;
                        }
                    } break;
                    default: {
                        // storeUnknownField returns false for an end-group tag, which ends this
                        // message; any other tag is kept so writeTo re-emits it.
                        if (!super.storeUnknownField(input, tag)) {
                            return this;
                        }
                    } break;
                }
            }
        }

        /**
         * Parses a whole byte array into a fresh instance through the MessageNano helper, which
         * throws InvalidProtocolBufferNanoException on malformed data.
         */
        public static LevelPair parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new LevelPair(), data);
        }

        /**
         * Reads from the stream's current position into a fresh instance until end of input or an
         * end-group tag.
         */
        public static LevelPair parseFromInput(CodedInputByteBufferNano input) throws IOException {
            return new LevelPair().readFrom(input);
        }
    }

    /**
     * Same layout and parse rules as LevelPair, but both fields accept only 0 through 3; anything
     * else read from the wire is dropped.
     */
    final class ModePair extends ExtendableMessageNano<ModePair> {
        public int primaryMode;

        public int secondaryMode;

        private static volatile ModePair[] instanceCache;

        @Override
        public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
            return readFrom(input);
        }

        public static ModePair[] getInstances() {
            if (instanceCache == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (instanceCache == null) {
                        instanceCache = new ModePair[0];
                    }
                }
            }
            return instanceCache;
        }

        public ModePair() {
            this.primaryMode = Integer.MIN_VALUE;
            this.secondaryMode = Integer.MIN_VALUE;
            this.cachedSize = -1;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (primaryMode != Integer.MIN_VALUE) {
                output.writeInt32(1, primaryMode);
            }
            if (secondaryMode != Integer.MIN_VALUE) {
                output.writeInt32(2, secondaryMode);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (primaryMode != Integer.MIN_VALUE) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, primaryMode);
            }
            if (secondaryMode != Integer.MIN_VALUE) {
                size += CodedOutputByteBufferNano.computeInt32Size(2, secondaryMode);
            }
            return size;
        }

        /**
         * Tag 8 fills primaryMode and tag 16 fills secondaryMode. A value of 4 read for tag 16
         * leaves secondaryMode unchanged; on a new instance it stays Integer.MIN_VALUE and is not
         * written back out.
         */
        public ModePair readFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                    return this;
                    case 8: {
                        int value = input.readInt32();
                        switch (value) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            this.primaryMode = value;
                            break;
                        }
                    } break;
                    case 16: {
                        int value = input.readInt32();
                        switch (value) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            this.secondaryMode = value;
                            break;
                        }
                    } break;
                    default: {
                        if (!super.storeUnknownField(input, tag)) {
                            return this;
                        }
                    } break;
                }
            }
        }

        public static ModePair parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new ModePair(), data);
        }

        public static ModePair parseFromInput(CodedInputByteBufferNano input) throws IOException {
            return new ModePair().readFrom(input);
        }
    }

    /**
     * Holds three restricted scalars (category 0..3, level 0..5, enabled 0..1) and a repeated
     * kinds list whose elements must lie in 0..5. kinds is always written unpacked, one tag 32 per
     * element. readFrom accepts both that form and the packed form under tag 34, appending to
     * whatever kinds already holds.
     */
    final class DisplayConfig extends ExtendableMessageNano<DisplayConfig> {
        public int category;

        public int level;

        /**
         * Starts as the shared empty int array; readFrom replaces it with a new array and never
         * changes its elements in place.
         */
        public int[] kinds;

        public int enabled;

        private static volatile DisplayConfig[] instanceCache;

        @Override
        public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
            return readFrom(input);
        }

        public static DisplayConfig[] getInstances() {
            if (instanceCache == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (instanceCache == null) {
                        instanceCache = new DisplayConfig[0];
                    }
                }
            }
            return instanceCache;
        }

        public DisplayConfig() {
            this.category = Integer.MIN_VALUE;
            this.level = Integer.MIN_VALUE;
            this.kinds = WireFormatNano.EMPTY_INT_ARRAY;
            this.enabled = Integer.MIN_VALUE;
            this.cachedSize = -1;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (category != Integer.MIN_VALUE) {
                output.writeInt32(1, category);
            }
            if (level != Integer.MIN_VALUE) {
                output.writeInt32(2, level);
            }
            // Field 3 is written before field 4 so output stays in field-number order, even though
            // kinds is declared before enabled.
            if (enabled != Integer.MIN_VALUE) {
                output.writeInt32(3, enabled);
            }
            // Each element gets its own tag, so three kinds produce three tag-value pairs.
            if (kinds != null && kinds.length > 0) {
                for (int i = 0; i < kinds.length; i++) {
                    output.writeInt32(4, kinds[i]);
                }
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (category != Integer.MIN_VALUE) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, category);
            }
            if (level != Integer.MIN_VALUE) {
                size += CodedOutputByteBufferNano.computeInt32Size(2, level);
            }
            if (enabled != Integer.MIN_VALUE) {
                size += CodedOutputByteBufferNano.computeInt32Size(3, enabled);
            }
            // The list's size is each element's varint length plus one byte per element for tag
            // 32, which fits in a single byte; for kinds {1, 4, 5} that is 3 + 3 = 6 bytes.
            if (kinds != null && kinds.length > 0) {
                int dataSize = 0;
                for (int i = 0; i < kinds.length; i++) {
                    dataSize += CodedOutputByteBufferNano.computeInt32SizeNoTag(kinds[i]);
                }
                size += dataSize;
                size += 1 * kinds.length;
            }
            return size;
        }

        /**
         * Tag 24 is field 3 (enabled). Field 4 arrives as tag 32 when unpacked and as tag 34, wire
         * type 2, when packed. In both forms accepted elements are appended after existing ones
         * and never replace them.
         */
        public DisplayConfig readFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                    return this;
                    case 8: {
                        int value = input.readInt32();
                        switch (value) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            this.category = value;
                            break;
                        }
                    } break;
                    case 16: {
                        int value = input.readInt32();
                        switch (value) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            this.level = value;
                            break;
                        }
                    } break;
                    case 24: {
                        int value = input.readInt32();
                        switch (value) {
                            case 0:
                            case 1:
                            this.enabled = value;
                            break;
                        }
                    } break;
                    case 32: {
                        // Counts how many consecutive tag-32 entries follow, starting with the one
                        // whose tag was just read, so the array can be sized once; the stream
                        // position is left where it was.
                        int valuesSize = WireFormatNano.getRepeatedFieldArrayLength(input, 32);
                        int[] values = new int[valuesSize];
                        int values_i = 0;
                        for (int i = 0; i < valuesSize; i++) {
                            // The outer readTag already consumed the first entry's tag, so only
                            // later entries need their tag read off here.
                            if (i != 0) {
                                input.readTag();
                            }
                            int value = input.readInt32();
                            switch (value) {
                                case 0:
                                case 1:
                                case 2:
                                case 3:
                                case 4:
                                case 5:
                                values[values_i++] = value;
                                break;
                            }
                        }
                        // Trace: kinds holds {2} and three entries 1, 9, 4 arrive. 9 is dropped,
                        // so values is {1, 4, 0} with values_i = 2, and the merge gives {2, 1, 4}.
                        // If every entry is dropped, kinds is unchanged.
                        if (values_i != 0) {
                            int i = kinds == null ? 0 : kinds.length;
                            // When kinds is empty and no entry was dropped, the filled array is
                            // used as is, which saves a copy; break leaves the tag switch.
                            if (i == 0 && values_i == values.length) {
                                this.kinds = values;
                                break;
                            }
                            int[] newArray = new int[i + values_i];
                            if (i != 0) {
                                System.arraycopy(kinds, 0, newArray, 0, i);
                            }
                            System.arraycopy(values, 0, newArray, i, values_i);
                            this.kinds = newArray;
                        }
                    } break;
                    case 34: {
                        // In the packed form a byte length follows the tag, and pushLimit confines
                        // reads to that many bytes so the loops below stop at the end of the
                        // packed run.
                        int byteLimit = input.readRawVarint32();
                        int oldLimit = input.pushLimit(byteLimit);
                        int arrayLength = 0;
                        int startPos = input.getPosition();
                        // This first pass only counts accepted values so the array can be sized.
                        while (input.getBytesUntilLimit() > 0) {
                            switch (input.readInt32()) {
                                case 0:
                                case 1:
                                case 2:
                                case 3:
                                case 4:
                                case 5:
                                arrayLength++;
                                break;
                            }
                        }
                        // If nothing was accepted, the counting pass has already consumed the
                        // bytes and kinds is left as is. Otherwise the stream is rewound to the
                        // start of the run and read again, copying only accepted values after the
                        // existing ones; for example, packed 0, 8, 3 added to an empty kinds gives
                        // {0, 3}.
                        if (arrayLength != 0) {
                            input.rewindToPosition(startPos);
                            int i = kinds == null ? 0 : kinds.length;
                            int[] newArray = new int[i + arrayLength];
                            if (i != 0) {
                                System.arraycopy(kinds, 0, newArray, 0, i);
                            }
                            while (input.getBytesUntilLimit() > 0) {
                                int value = input.readInt32();
                                switch (value) {
                                    case 0:
                                    case 1:
                                    case 2:
                                    case 3:
                                    case 4:
                                    case 5:
                                    newArray[i++] = value;
                                    break;
                                }
                            }
                            this.kinds = newArray;
                        }
                        // Restores the enclosing limit so parsing continues with the rest of the
                        // message.
                        input.popLimit(oldLimit);
                    } break;
                    default: {
                        if (!super.storeUnknownField(input, tag)) {
                            return this;
                        }
                    } break;
                }
            }
        }

        public static DisplayConfig parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new DisplayConfig(), data);
        }

        public static DisplayConfig parseFromInput(CodedInputByteBufferNano input) throws IOException {
            return new DisplayConfig().readFrom(input);
        }
    }

    /**
     * Two on/off flags, fields 1 and 2, each accepting only 0 or 1 when parsed, with the same
     * unset marker and unknown-field handling as the other messages here.
     */
    final class TogglePair extends ExtendableMessageNano<TogglePair> {
        public int enabledFlag;

        public int visibleFlag;

        private static volatile TogglePair[] instanceCache;

        @Override
        public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
            return readFrom(input);
        }

        public static TogglePair[] getInstances() {
            if (instanceCache == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (instanceCache == null) {
                        instanceCache = new TogglePair[0];
                    }
                }
            }
            return instanceCache;
        }

        public TogglePair() {
            this.enabledFlag = Integer.MIN_VALUE;
            this.visibleFlag = Integer.MIN_VALUE;
            this.cachedSize = -1;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (enabledFlag != Integer.MIN_VALUE) {
                output.writeInt32(1, enabledFlag);
            }
            if (visibleFlag != Integer.MIN_VALUE) {
                output.writeInt32(2, visibleFlag);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (enabledFlag != Integer.MIN_VALUE) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, enabledFlag);
            }
            if (visibleFlag != Integer.MIN_VALUE) {
                size += CodedOutputByteBufferNano.computeInt32Size(2, visibleFlag);
            }
            return size;
        }

        /**
         * A value of 2 read for either flag is dropped, and the flag keeps its previous value.
         */
        public TogglePair readFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                    return this;
                    case 8: {
                        int value = input.readInt32();
                        switch (value) {
                            case 0:
                            case 1:
                            this.enabledFlag = value;
                            break;
                        }
                    } break;
                    case 16: {
                        int value = input.readInt32();
                        switch (value) {
                            case 0:
                            case 1:
                            this.visibleFlag = value;
                            break;
                        }
                    } break;
                    default: {
                        if (!super.storeUnknownField(input, tag)) {
                            return this;
                        }
                    } break;
                }
            }
        }

        public static TogglePair parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new TogglePair(), data);
        }

        public static TogglePair parseFromInput(CodedInputByteBufferNano input) throws IOException {
            return new TogglePair().readFrom(input);
        }
    }
}
