/*
 * Defines protocol buffer nano message classes for a settings record. Settings2 is the widest of
 * them and carries Group, Option, Rule and KeyValue instances along with message types from other
 * packages. Each class keeps its fields as public mutable members, where null or Integer.MIN_VALUE
 * means unset. Each class mirrors those fields in three methods: writeTo emits the set fields by
 * tag, computeSerializedSize predicts those same bytes, and mergeFrom reads tags back into the
 * fields. parseFrom creates a fresh instance and merges into it, so parsed repeated fields start
 * empty and grow by appending. The ExtendableMessageNano base class keeps unknown tags and writes
 * them again after the known fields.
 */
package app.settings.proto;

import app.settings.proto.ContentProtos.ContentSpec;
import app.settings.proto.ImageProtos.ImageSpec;
import app.settings.proto.ViewProtos.ViewSpec;
import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;
import app.settings.bid.proto.MineContract.BidConfig;
import app.settings.measurement.proto.MineContract.MeasurementConfig;
import app.settings.targeting.proto.MineContract.TargetingConfig;
import app.settings.experiment.proto.MineContract.ExperimentConfig;
import app.settings.report.proto.MineContract.ReportConfig;
import proto.messages.MessageTypes.DisplayConfig;
import app.options.MineContract.FormatSpec;

import java.io.IOException;

/**
 * Has no members of its own. Each message type is a nested class, implicitly static because it
 * sits in an interface, so callers refer to them as SettingsProtos.Option,
 * SettingsProtos.Settings2.KeyValue and so on.
 */
public interface SettingsProtos {
    
    
    /**
     * Message with two optional strings, a repeated string and an optional flag; a null field
     * means unset and is left off the wire. Settings2 holds one instance in its option field
     * (field 37) and merges incoming data into it rather than replacing it.
     */
    public static final class Option extends
            ExtendableMessageNano<Option> {

        /**
         * Shared zero-length array, created on first use; volatile so that a thread that sees it
         * non-null also sees the finished array.
         */
        private static volatile Option[] _emptyArray;
        /**
         * Returns the same empty Option array on every call, so it can serve as a default for
         * repeated Option fields without allocating. The null check runs twice: once without the
         * lock to keep the common path fast, and again under InternalNano.LAZY_INIT_LOCK so that
         * two threads racing on first use create only one array.
         */
        public static Option[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new Option[0];
                    }
                }
            }
            return _emptyArray;
        }
    
        // optional string title = 2;
        public String title = null;
    
        // optional string text = 3;
        public String text = null;
    
        // repeated string choices = 4;
        public String[] choices = WireFormatNano.EMPTY_STRING_ARRAY;
    
        // optional bool selected = 5;
        public Boolean selected = null;
    
        public Option() {
            // -1 is the MessageNano marker for a size not yet computed, so the first
            // getSerializedSize call runs computeSerializedSize and stores its result here.
            cachedSize = -1;
        }
    
        /**
         * Writes only the fields that are set, in ascending field number order, and then hands
         * over to the base class. computeSerializedSize must count exactly the same bytes, so any
         * change here needs the matching change there.
         */
        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (this.title != null) {
                output.writeString(2, this.title);
            }
            if (this.text != null) {
                output.writeString(3, this.text);
            }
            // Each non-null choice goes out as its own field-4 entry with its own tag. Null
            // elements are skipped, so an array of a, null, b writes two entries and reads back
            // with length 2.
            if (this.choices != null && this.choices.length > 0) {
                for (int i = 0; i < this.choices.length; i++) {
                    String element = this.choices[i];
                    if (element != null) {
                        output.writeString(4, element);
                    }
                }
            }
            // selected is a Boolean and writeBool takes a primitive, so the null check must come
            // first; unboxing a null would throw NullPointerException.
            if (this.selected != null) {
                output.writeBool(5, this.selected);
            }
            // Appends any unknown fields kept by storeUnknownField during an earlier merge, plus
            // any extensions, after the known fields, so data this class cannot name survives a
            // parse-and-write round trip.
            super.writeTo(output);
        }
    
        /**
         * Adds up the encoded length of every field writeTo would emit, starting from the base
         * class's count for unknown fields and extensions.
         */
        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.title != null) {
                size += CodedOutputByteBufferNano.computeStringSize(2, this.title);
            }
            if (this.text != null) {
                size += CodedOutputByteBufferNano.computeStringSize(3, this.text);
            }
            // Strings are length-delimited, so computeStringSizeNoTag covers the length prefix and
            // the UTF-8 bytes; the tag bytes are added separately, once per counted element.
            if (this.choices != null && this.choices.length > 0) {
                int dataCount = 0;
                int dataSize = 0;
                for (int i = 0; i < this.choices.length; i++) {
                    String element = this.choices[i];
                    if (element != null) {
                        dataCount++;
                        dataSize += CodedOutputByteBufferNano
                            .computeStringSizeNoTag(element);
                    }
                }
                size += dataSize;
                // Field 4 with wire type 2 has tag (4 << 3) | 2 = 34, which is below 128, so each
                // tag is a single varint byte. dataCount is used rather than choices.length
                // because null entries are never written.
                size += 1 * dataCount;
            }
            if (this.selected != null) {
                size += CodedOutputByteBufferNano.computeBoolSize(5, this.selected);
            }
            return size;
        }
    
        /**
         * Reads tag after tag until the input ends or an end-group tag appears, assigning each
         * known field. Strings and scalars overwrite any earlier value, and repeated fields
         * append. Calling it on an object that already holds data therefore combines the two
         * rather than resetting.
         */
        @Override
        public Option mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                // A tag packs the field number and wire type as (field << 3) | type, where type 0
                // is a varint and type 2 is length-delimited; readTag returns 0 once the buffer is
                // exhausted.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    // The position of default among the case labels has no effect in Java.
                    // storeUnknownField skips an unrecognised field and keeps it for re-emission;
                    // it returns false on an end-group tag, which ends this message.
                    default: {
                        if (!super.storeUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    // Tag 18 is field 2 with wire type 2: title. Tag 26 below is field 3: text.
                    case 18: {
                        this.title = input.readString();
                        break;
                    }
                    case 26: {
                        this.text = input.readString();
                        break;
                    }
                    // Tag 34 is field 4 (choices). getRepeatedFieldArrayLength counts how many
                    // consecutive entries carry this same tag, including the one just read, so the
                    // array grows once for the whole run instead of once per element.
                    case 34: {
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 34);
                        // New elements go after any already present. With 2 existing choices and a
                        // run of 3, newArray has length 5 and slots 2 to 4 are filled.
                        int i = this.choices == null ? 0 : this.choices.length;
                        String[] newArray = new String[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(this.choices, 0, newArray, 0, i);
                        }
                        // Between elements, the next tag (known to be 34 from the count) has to be
                        // consumed by hand. After the final element that tag is left for the outer
                        // loop's readTag, because it belongs to whatever field comes next.
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = input.readString();
                            input.readTag();
                        }
                        // Last one without readTag.
                        newArray[i] = input.readString();
                        this.choices = newArray;
                        break;
                    }
                    // Tag 40 is field 5 with wire type 0: the selected flag.
                    case 40: {
                        this.selected = input.readBool();
                        break;
                    }
                }
            }
        }
    
        /**
         * Parses a complete byte array into a new Option; malformed or truncated data surfaces as
         * InvalidProtocolBufferNanoException.
         */
        public static Option parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new Option(), data);
        }
    
        /**
         * Reads from an already positioned stream until its end or an end-group tag, which lets a
         * caller parse one message out of a larger buffer.
         */
        public static Option parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new Option().mergeFrom(input);
        }
    }
    
    
    /**
     * Message with a required name and a repeated int32 list. It appears as the repeated groups
     * field (field 10) of Settings2.
     */
    public static final class Group extends
            ExtendableMessageNano<Group> {

        private static volatile Group[] _emptyArray;
        /**
         * Built the same lazy, lock-guarded way as Option.emptyArray. Settings2 uses the result as
         * the starting value of groups, so an unset list is empty rather than null.
         */
        public static Group[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new Group[0];
                    }
                }
            }
            return _emptyArray;
        }
    
        // required string name = 1;
        public String name = null;
    
        // repeated int32 ids = 2;
        public int[] ids = WireFormatNano.EMPTY_INT_ARRAY;
    
        public Group() {
            cachedSize = -1;
        }
    
        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // name is required and is written with no null check, so it must be set before
            // serialising; the matching size step in computeSerializedSize makes the same
            // assumption.
            output.writeString(1, this.name);
            // ids are written unpacked, one field-2 tag per value, although mergeFrom also accepts
            // the packed form under tag 18.
            if (this.ids != null && this.ids.length > 0) {
                for (int i = 0; i < this.ids.length; i++) {
                    output.writeInt32(2, this.ids[i]);
                }
            }
            super.writeTo(output);
        }
    
        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            size += CodedOutputByteBufferNano.computeStringSize(1, this.name);
            if (this.ids != null && this.ids.length > 0) {
                int dataSize = 0;
                for (int i = 0; i < this.ids.length; i++) {
                    int element = this.ids[i];
                    // computeInt32SizeNoTag gives the varint length: a value of 5 takes 1 byte,
                    // 300 takes 2, and any negative value takes 10 because it is sign-extended to
                    // 64 bits.
                    dataSize += CodedOutputByteBufferNano.computeInt32SizeNoTag(element);
                }
                size += dataSize;
                // Tag 16, which is (2 << 3) | 0, fits in one byte, and int arrays hold no nulls,
                // so there is one tag byte per element. Three ids of 1, 300 and -1 come to 1 + 2 +
                // 10 data bytes plus 3 tag bytes.
                size += 1 * this.ids.length;
            }
            return size;
        }
    
        @Override
        public Group mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!super.storeUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    // Tag 10 is field 1 with wire type 2: name.
                    case 10: {
                        this.name = input.readString();
                        break;
                    }
                    // Tag 16 is the unpacked form of ids: each value follows its own tag directly,
                    // and a run of identical tags is sized and read the same way as
                    // Option.choices.
                    case 16: {
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 16);
                        int i = this.ids == null ? 0 : this.ids.length;
                        int[] newArray = new int[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(this.ids, 0, newArray, 0, i);
                        }
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = input.readInt32();
                            input.readTag();
                        }
                        // Last one without readTag.
                        newArray[i] = input.readInt32();
                        this.ids = newArray;
                        break;
                    }
                    // Tag 18 is field 2 sent packed: one length prefix followed by bare varints.
                    // Both forms append to the same ids array, so a stream mixing them keeps
                    // values in the order they arrive.
                    case 18: {
                        int length = input.readRawVarint32();
                        // pushLimit caps reads at the packed block so that getBytesUntilLimit
                        // reaches zero exactly at its end. The returned old limit must be restored
                        // by popLimit afterwards, or later fields would be read against the wrong
                        // bound.
                        int limit = input.pushLimit(length);
                        int arrayLength = 0;
                        int startPos = input.getPosition();
                        // Varints vary in width, so the element count is found by decoding every
                        // value once and then rewinding. A 3-byte block holding 1 and 300 yields
                        // arrayLength 2.
                        while (input.getBytesUntilLimit() > 0) {
                            input.readInt32();
                            arrayLength++;
                        }
                        input.rewindToPosition(startPos);
                        int i = this.ids == null ? 0 : this.ids.length;
                        int[] newArray = new int[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(this.ids, 0, newArray, 0, i);
                        }
                        // Unlike the unpacked loop, there are no tags between values here, so
                        // every element, the last included, is read the same way.
                        for (; i < newArray.length; i++) {
                            newArray[i] = input.readInt32();
                        }
                        this.ids = newArray;
                        input.popLimit(limit);
                        break;
                    }
                }
            }
        }
    
        public static Group parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new Group(), data);
        }
    
        public static Group parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new Group().mergeFrom(input);
        }
    }
    
    
    /**
     * The widest message here. It holds strings, boxed flags and numbers, repeated strings, ints
     * and messages, range-checked ints, and nested messages, among them Group, Option, Rule,
     * KeyValue and several types from other packages. Its fields are declared in a different order
     * from their field numbers; writeTo and computeSerializedSize go by field number.
     */
    public static final class Settings2 extends
            ExtendableMessageNano<Settings2> {

        private static volatile Settings2[] _emptyArray;
        /**
         * Lazy shared empty array, built the same way as in Option.
         */
        public static Settings2[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new Settings2[0];
                    }
                }
            }
            return _emptyArray;
        }
    
        // required string title = 1;
        public String title = null;
    
        // required int32 count = 2;
        public Integer count = null;
    
        // repeated string tags = 38;
        public String[] tags = WireFormatNano.EMPTY_STRING_ARRAY;
    
        // optional string description = 30;
        public String description = null;
    
        // optional bool enabled = 34;
        public Boolean enabled = null;
    
        // required string subtitle = 3;
        public String subtitle = null;
    
        // optional int32 priority = 21;
        public Integer priority = null;
    
        // repeated FormatSpec items = 27;
        public FormatSpec[] items = FormatSpec.emptyArray();
    
        // optional string link = 5;
        public String link = null;
    
        // optional string path = 7;
        public String path = null;
    
        // repeated string labels = 42;
        public String[] labels = WireFormatNano.EMPTY_STRING_ARRAY;
    
        // repeated Group groups = 10;
        public Group[] groups = Group.emptyArray();
    
        // optional bool visible = 16;
        public Boolean visible = null;
    
        // optional bool hidden = 23;
        public Boolean hidden = null;
    
        // optional string note = 17;
        public String note = null;
    
        // optional bool active = 13;
        public Boolean active = null;
    
        // repeated int32 codes = 12;
        public int[] codes = WireFormatNano.EMPTY_INT_ARRAY;
    
        // optional string summary = 22;
        public String summary = null;
    
        // optional string color = 24;
        public String color = null;
    
        // optional ImageSpec image_spec = 8;
        public ImageSpec imageSpec;
    
        // optional DisplayConfig click_spec = 48;
        public DisplayConfig clickSpec;
    
        // optional ImageSpec thumbnail_spec = 9;
        public ImageSpec thumbnailSpec;
    
        // optional ContentSpec content_spec = 47;
        public ContentSpec contentSpec;
    
        // optional ViewSpec view_spec = 53;
        public ViewSpec viewSpec;
    
        // optional Layout layout = 25;
        public int layout = Integer.MIN_VALUE;
    
        // optional Option option = 37;
        public Option option;
    
        // optional int32 alignment = 26;
        public int alignment = Integer.MIN_VALUE;
    
        // optional bool required = 33;
        public Boolean required = null;
    
        // optional Rule rule = 45;
        public Rule rule;
    
        // optional KeyValue key_value = 46;
        public KeyValue keyValue;
    
        // repeated int32 ranks = 41;
        public int[] ranks = WireFormatNano.EMPTY_INT_ARRAY;
    
        // repeated int32 weights = 36;
        public int[] weights = WireFormatNano.EMPTY_INT_ARRAY;
    
        // optional TargetingConfig targeting_config = 49;
        public TargetingConfig targetingConfig;
    
        // optional bool flag = 11;
        public Boolean flag = null;
    
        // optional bool locked = 18;
        public Boolean locked = null;
    
        // optional ExperimentConfig experiment_config = 50;
        public ExperimentConfig experimentConfig;
    
        // optional ReportConfig report_config = 51;
        public ReportConfig reportConfig;
    
        // optional BidConfig bid_config = 52;
        public BidConfig bidConfig;
    
        // optional MeasurementConfig measurement_config = 54;
        public MeasurementConfig measurementConfig;
    
        // optional int32 status = 39;
        public int status = Integer.MIN_VALUE;
    
        public Settings2() {
            // The cached size starts as unknown, as in the other messages.
            cachedSize = -1;
        }
    
        /**
         * Emits fields in ascending field number from 1 to 54, skipping unset ones. The first
         * three fields are required and have no guard.
         */
        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            output.writeString(1, this.title);
            // count is an Integer passed to writeInt32, which takes an int, so a null count throws
            // NullPointerException here. Title, count and subtitle all need values before writeTo
            // or getSerializedSize is called.
            output.writeInt32(2, this.count);
            output.writeString(3, this.subtitle);
            if (this.link != null) {
                output.writeString(5, this.link);
            }
            if (this.path != null) {
                output.writeString(7, this.path);
            }
            if (this.imageSpec != null) {
                output.writeMessage(8, this.imageSpec);
            }
            if (this.thumbnailSpec != null) {
                output.writeMessage(9, this.thumbnailSpec);
            }
            // Null entries in groups are skipped. writeMessage prefixes each Group with its cached
            // size, which the size pass fills in, so serialising runs getSerializedSize before
            // writeTo.
            if (this.groups != null && this.groups.length > 0) {
                for (int i = 0; i < this.groups.length; i++) {
                    Group element = this.groups[i];
                    if (element != null) {
                        output.writeMessage(10, element);
                    }
                }
            }
            if (this.flag != null) {
                output.writeBool(11, this.flag);
            }
            // codes, weights and ranks are always written unpacked, one tag per value, even though
            // mergeFrom also reads their packed form.
            if (this.codes != null && this.codes.length > 0) {
                for (int i = 0; i < this.codes.length; i++) {
                    output.writeInt32(12, this.codes[i]);
                }
            }
            if (this.active != null) {
                output.writeBool(13, this.active);
            }
            if (this.visible != null) {
                output.writeBool(16, this.visible);
            }
            if (this.note != null) {
                output.writeString(17, this.note);
            }
            if (this.locked != null) {
                output.writeBool(18, this.locked);
            }
            if (this.priority != null) {
                output.writeInt32(21, this.priority);
            }
            if (this.summary != null) {
                output.writeString(22, this.summary);
            }
            if (this.hidden != null) {
                output.writeBool(23, this.hidden);
            }
            if (this.color != null) {
                output.writeString(24, this.color);
            }
            // layout, alignment and status use Integer.MIN_VALUE as the unset marker instead of
            // null, so 0 is a real value and gets written; mergeFrom never stores MIN_VALUE into
            // them.
            if (this.layout != Integer.MIN_VALUE) {
                output.writeInt32(25, this.layout);
            }
            if (this.alignment != Integer.MIN_VALUE) {
                output.writeInt32(26, this.alignment);
            }
            // items hold FormatSpec messages; as with groups, null slots are left out.
            if (this.items != null && this.items.length > 0) {
                for (int i = 0; i < this.items.length; i++) {
                    FormatSpec element = this.items[i];
                    if (element != null) {
                        output.writeMessage(27, element);
                    }
                }
            }
            if (this.description != null) {
                output.writeString(30, this.description);
            }
            if (this.required != null) {
                output.writeBool(33, this.required);
            }
            if (this.enabled != null) {
                output.writeBool(34, this.enabled);
            }
            // Field 36 is in the range where tags need two bytes, which computeSerializedSize
            // accounts for.
            if (this.weights != null && this.weights.length > 0) {
                for (int i = 0; i < this.weights.length; i++) {
                    output.writeInt32(36, this.weights[i]);
                }
            }
            if (this.option != null) {
                output.writeMessage(37, this.option);
            }
            if (this.tags != null && this.tags.length > 0) {
                for (int i = 0; i < this.tags.length; i++) {
                    String element = this.tags[i];
                    if (element != null) {
                        output.writeString(38, element);
                    }
                }
            }
            // Any status other than the marker is written as given, even one outside 0 to 2; only
            // mergeFrom filters the range.
            if (this.status != Integer.MIN_VALUE) {
                output.writeInt32(39, this.status);
            }
            if (this.ranks != null && this.ranks.length > 0) {
                for (int i = 0; i < this.ranks.length; i++) {
                    output.writeInt32(41, this.ranks[i]);
                }
            }
            if (this.labels != null && this.labels.length > 0) {
                for (int i = 0; i < this.labels.length; i++) {
                    String element = this.labels[i];
                    if (element != null) {
                        output.writeString(42, element);
                    }
                }
            }
            // rule holds the top-level Rule class, and keyValue holds the nested
            // Settings2.KeyValue.
            if (this.rule != null) {
                output.writeMessage(45, this.rule);
            }
            if (this.keyValue != null) {
                output.writeMessage(46, this.keyValue);
            }
            if (this.contentSpec != null) {
                output.writeMessage(47, this.contentSpec);
            }
            // Fields 47 to 54 are all nested messages and are written whole when non-null. Their
            // order here follows field number, not the order of the declarations above.
            if (this.clickSpec != null) {
                output.writeMessage(48, this.clickSpec);
            }
            if (this.targetingConfig != null) {
                output.writeMessage(49, this.targetingConfig);
            }
            if (this.experimentConfig != null) {
                output.writeMessage(50, this.experimentConfig);
            }
            if (this.reportConfig != null) {
                output.writeMessage(51, this.reportConfig);
            }
            if (this.bidConfig != null) {
                output.writeMessage(52, this.bidConfig);
            }
            if (this.viewSpec != null) {
                output.writeMessage(53, this.viewSpec);
            }
            if (this.measurementConfig != null) {
                output.writeMessage(54, this.measurementConfig);
            }
            // Unknown fields and extensions follow all known fields, as in Option.
            super.writeTo(output);
        }
    
        /**
         * Mirrors writeTo field by field. A field added to one method but not the other makes the
         * length from getSerializedSize disagree with the bytes actually written.
         */
        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            size += CodedOutputByteBufferNano.computeStringSize(1, this.title);
            // Like writeTo, this unboxes count and sizes title and subtitle unconditionally, so
            // the three required fields must be set before sizing.
            size += CodedOutputByteBufferNano.computeInt32Size(2, this.count);
            size += CodedOutputByteBufferNano.computeStringSize(3, this.subtitle);
            if (this.link != null) {
                size += CodedOutputByteBufferNano.computeStringSize(5, this.link);
            }
            if (this.path != null) {
                size += CodedOutputByteBufferNano.computeStringSize(7, this.path);
            }
            if (this.imageSpec != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(8, this.imageSpec);
            }
            if (this.thumbnailSpec != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(9, this.thumbnailSpec);
            }
            if (this.groups != null && this.groups.length > 0) {
                for (int i = 0; i < this.groups.length; i++) {
                    Group element = this.groups[i];
                    if (element != null) {
                        size += CodedOutputByteBufferNano.computeMessageSize(10, element);
                    }
                }
            }
            if (this.flag != null) {
                size += CodedOutputByteBufferNano.computeBoolSize(11, this.flag);
            }
            if (this.codes != null && this.codes.length > 0) {
                int dataSize = 0;
                for (int i = 0; i < this.codes.length; i++) {
                    int element = this.codes[i];
                    dataSize += CodedOutputByteBufferNano.computeInt32SizeNoTag(element);
                }
                size += dataSize;
                // Field 12 with wire type 0 has tag 96, so each element costs one tag byte.
                size += 1 * this.codes.length;
            }
            if (this.active != null) {
                size += CodedOutputByteBufferNano.computeBoolSize(13, this.active);
            }
            if (this.visible != null) {
                size += CodedOutputByteBufferNano.computeBoolSize(16, this.visible);
            }
            if (this.note != null) {
                size += CodedOutputByteBufferNano.computeStringSize(17, this.note);
            }
            if (this.locked != null) {
                size += CodedOutputByteBufferNano.computeBoolSize(18, this.locked);
            }
            if (this.priority != null) {
                size += CodedOutputByteBufferNano.computeInt32Size(21, this.priority);
            }
            if (this.summary != null) {
                size += CodedOutputByteBufferNano.computeStringSize(22, this.summary);
            }
            if (this.hidden != null) {
                size += CodedOutputByteBufferNano.computeBoolSize(23, this.hidden);
            }
            if (this.color != null) {
                size += CodedOutputByteBufferNano.computeStringSize(24, this.color);
            }
            if (this.layout != Integer.MIN_VALUE) {
                size += CodedOutputByteBufferNano.computeInt32Size(25, this.layout);
            }
            if (this.alignment != Integer.MIN_VALUE) {
                size += CodedOutputByteBufferNano.computeInt32Size(26, this.alignment);
            }
            if (this.items != null && this.items.length > 0) {
                for (int i = 0; i < this.items.length; i++) {
                    FormatSpec element = this.items[i];
                    if (element != null) {
                        size += CodedOutputByteBufferNano.computeMessageSize(27, element);
                    }
                }
            }
            if (this.description != null) {
                size += CodedOutputByteBufferNano.computeStringSize(30, this.description);
            }
            if (this.required != null) {
                size += CodedOutputByteBufferNano.computeBoolSize(33, this.required);
            }
            if (this.enabled != null) {
                size += CodedOutputByteBufferNano.computeBoolSize(34, this.enabled);
            }
            if (this.weights != null && this.weights.length > 0) {
                int dataSize = 0;
                for (int i = 0; i < this.weights.length; i++) {
                    int element = this.weights[i];
                    dataSize += CodedOutputByteBufferNano.computeInt32SizeNoTag(element);
                }
                size += dataSize;
                // Field 36 gives tag (36 << 3) | 0 = 288, which needs two varint bytes because it
                // is 128 or more. Four weights therefore add 8 tag bytes on top of their data.
                size += 2 * this.weights.length;
            }
            if (this.option != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(37, this.option);
            }
            if (this.tags != null && this.tags.length > 0) {
                int dataCount = 0;
                int dataSize = 0;
                for (int i = 0; i < this.tags.length; i++) {
                    String element = this.tags[i];
                    if (element != null) {
                        dataCount++;
                        dataSize += CodedOutputByteBufferNano
                            .computeStringSizeNoTag(element);
                    }
                }
                size += dataSize;
                // tags is field 38 with tag 306, also two bytes each. Only non-null strings are
                // counted, matching the skip in writeTo.
                size += 2 * dataCount;
            }
            if (this.status != Integer.MIN_VALUE) {
                size += CodedOutputByteBufferNano.computeInt32Size(39, this.status);
            }
            if (this.ranks != null && this.ranks.length > 0) {
                int dataSize = 0;
                for (int i = 0; i < this.ranks.length; i++) {
                    int element = this.ranks[i];
                    dataSize += CodedOutputByteBufferNano.computeInt32SizeNoTag(element);
                }
                size += dataSize;
                // ranks is field 41 with tag 328, so each element costs two tag bytes.
                size += 2 * this.ranks.length;
            }
            if (this.labels != null && this.labels.length > 0) {
                int dataCount = 0;
                int dataSize = 0;
                for (int i = 0; i < this.labels.length; i++) {
                    String element = this.labels[i];
                    if (element != null) {
                        dataCount++;
                        dataSize += CodedOutputByteBufferNano
                            .computeStringSizeNoTag(element);
                    }
                }
                size += dataSize;
                // labels is field 42 with tag 338, so each counted string costs two tag bytes.
                size += 2 * dataCount;
            }
            if (this.rule != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(45, this.rule);
            }
            if (this.keyValue != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(46, this.keyValue);
            }
            if (this.contentSpec != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(47, this.contentSpec);
            }
            if (this.clickSpec != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(48, this.clickSpec);
            }
            if (this.targetingConfig != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(49, this.targetingConfig);
            }
            if (this.experimentConfig != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(50, this.experimentConfig);
            }
            if (this.reportConfig != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(51, this.reportConfig);
            }
            if (this.bidConfig != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(52, this.bidConfig);
            }
            if (this.viewSpec != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(53, this.viewSpec);
            }
            if (this.measurementConfig != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(54, this.measurementConfig);
            }
            // The total feeds getSerializedSize, which caches it in cachedSize for the
            // writeMessage call an enclosing message makes.
            return size;
        }
    
        /**
         * Reads tags until the input ends or an end-group tag appears. The case labels are not in
         * field order; each one is (field << 3) | wire type, and any new field needs its tag
         * worked out the same way. Strings and scalars overwrite, repeated fields append, and
         * nested messages merge into the existing instance.
         */
        @Override
        public Settings2 mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!super.storeUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    // Tag 10 is field 1 (title), length-delimited.
                    case 10: {
                        this.title = input.readString();
                        break;
                    }
                    // Tag 16 is field 2 (count) as a varint; any int32 is accepted.
                    case 16: {
                        this.count = input.readInt32();
                        break;
                    }
                    // Tag 306 is field 38 (tags). The run of consecutive tag-306 entries is
                    // counted up front and appended after any tags already held, as in
                    // Option.choices.
                    case 306: {
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 306);
                        int i = this.tags == null ? 0 : this.tags.length;
                        String[] newArray = new String[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(this.tags, 0, newArray, 0, i);
                        }
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = input.readString();
                            input.readTag();
                        }
                        // Last one without readTag.
                        newArray[i] = input.readString();
                        this.tags = newArray;
                        break;
                    }
                    // Tag 242 is field 30 (description).
                    case 242: {
                        this.description = input.readString();
                        break;
                    }
                    // Tag 272 is field 34 (enabled) as a varint.
                    case 272: {
                        this.enabled = input.readBool();
                        break;
                    }
                    // Tag 26 is field 3 (subtitle).
                    case 26: {
                        this.subtitle = input.readString();
                        break;
                    }
                    // Tag 168 is field 21 (priority) as a varint.
                    case 168: {
                        this.priority = input.readInt32();
                        break;
                    }
                    // Tag 218 is field 27 (items). Each element gets a new FormatSpec, which
                    // readMessage fills from its length-delimited bytes; existing items stay in
                    // front.
                    case 218: {
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 218);
                        int i = this.items == null ? 0 : this.items.length;
                        FormatSpec[] newArray = new FormatSpec[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(this.items, 0, newArray, 0, i);
                        }
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new FormatSpec();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        // Last one without readTag.
                        newArray[i] = new FormatSpec();
                        input.readMessage(newArray[i]);
                        this.items = newArray;
                        break;
                    }
                    // Tag 42 is field 5 (link), and 58 below is field 7 (path).
                    case 42: {
                        this.link = input.readString();
                        break;
                    }
                    case 58: {
                        this.path = input.readString();
                        break;
                    }
                    // Tag 338 is field 42 (labels), appended in runs like tags.
                    case 338: {
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 338);
                        int i = this.labels == null ? 0 : this.labels.length;
                        String[] newArray = new String[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(this.labels, 0, newArray, 0, i);
                        }
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = input.readString();
                            input.readTag();
                        }
                        // Last one without readTag.
                        newArray[i] = input.readString();
                        this.labels = newArray;
                        break;
                    }
                    // Tag 82 is field 10 (groups). Each element is parsed into a new Group through
                    // that class's own mergeFrom.
                    case 82: {
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 82);
                        int i = this.groups == null ? 0 : this.groups.length;
                        Group[] newArray = new Group[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(this.groups, 0, newArray, 0, i);
                        }
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new Group();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        // Last one without readTag.
                        newArray[i] = new Group();
                        input.readMessage(newArray[i]);
                        this.groups = newArray;
                        break;
                    }
                    // Boolean flags arrive as varints: 128 is field 16 (visible), 184 is field 23
                    // (hidden), 104 is field 13 (active), 88 is field 11 (flag), 144 is field 18
                    // (locked) and 264 is field 33 (required).
                    case 128: {
                        this.visible = input.readBool();
                        break;
                    }
                    case 184: {
                        this.hidden = input.readBool();
                        break;
                    }
                    // String fields: 178 is field 22 (summary), 194 is field 24 (color) and 138 is
                    // field 17 (note).
                    case 178: {
                        this.summary = input.readString();
                        break;
                    }
                    case 194: {
                        this.color = input.readString();
                        break;
                    }
                    case 138: {
                        this.note = input.readString();
                        break;
                    }
                    case 104: {
                        this.active = input.readBool();
                        break;
                    }
                    // Tag 96 is codes (field 12) unpacked; tag 98 below is the same field packed.
                    // Both append to one array, so mixed encodings keep arrival order.
                    case 96: {
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 96);
                        int i = this.codes == null ? 0 : this.codes.length;
                        int[] newArray = new int[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(this.codes, 0, newArray, 0, i);
                        }
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = input.readInt32();
                            input.readTag();
                        }
                        // Last one without readTag.
                        newArray[i] = input.readInt32();
                        this.codes = newArray;
                        break;
                    }
                    // Packed codes work in four steps. The block length is read and reads are
                    // capped to it. The values are counted by decoding them and then rewinding.
                    // They are decoded again into the grown array, and finally popLimit restores
                    // the enclosing bound.
                    case 98: {
                        int length = input.readRawVarint32();
                        int limit = input.pushLimit(length);
                        int arrayLength = 0;
                        int startPos = input.getPosition();
                        while (input.getBytesUntilLimit() > 0) {
                            input.readInt32();
                            arrayLength++;
                        }
                        input.rewindToPosition(startPos);
                        int i = this.codes == null ? 0 : this.codes.length;
                        int[] newArray = new int[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(this.codes, 0, newArray, 0, i);
                        }
                        for (; i < newArray.length; i++) {
                            newArray[i] = input.readInt32();
                        }
                        this.codes = newArray;
                        input.popLimit(limit);
                        break;
                    }
                    // Tag 66 is field 8 (imageSpec). An existing instance is reused, so a second
                    // occurrence merges into the first rather than replacing it; a new one is made
                    // only when the field is null.
                    case 66: {
                        if (this.imageSpec == null) {
                            this.imageSpec = new ImageSpec();
                        }
                        input.readMessage(this.imageSpec);
                        break;
                    }
                    // Tag 386 is field 48 (clickSpec), typed DisplayConfig, with the same
                    // merge-or-create handling.
                    case 386: {
                        if (this.clickSpec == null) {
                            this.clickSpec = new DisplayConfig();
                        }
                        input.readMessage(this.clickSpec);
                        break;
                    }
                    // Tag 74 is field 9 (thumbnailSpec). It shares the ImageSpec type with
                    // imageSpec but is a separate instance.
                    case 74: {
                        if (this.thumbnailSpec == null) {
                            this.thumbnailSpec = new ImageSpec();
                        }
                        input.readMessage(this.thumbnailSpec);
                        break;
                    }
                    // Tag 378 is field 47 (contentSpec), and 426 below is field 53 (viewSpec).
                    case 378: {
                        if (this.contentSpec == null) {
                            this.contentSpec = new ContentSpec();
                        }
                        input.readMessage(this.contentSpec);
                        break;
                    }
                    case 426: {
                        if (this.viewSpec == null) {
                            this.viewSpec = new ViewSpec();
                        }
                        input.readMessage(this.viewSpec);
                        break;
                    }
                    // Tag 200 is field 25 (layout). Only 0 to 10, the values named in Layout, are
                    // stored; anything else is read and dropped and is not kept as an unknown
                    // field either. So an 11 with no prior value leaves layout at
                    // Integer.MIN_VALUE, and writeTo omits it.
                    case 200: {
                        int value = input.readInt32();
                        switch (value) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                            case 10:
                                this.layout = value;
                                break;
                            // The empty default discards out-of-range values without error.
                            default:
                        }
                        break;
                    }
                    // Tag 298 is field 37 (option), merged into the existing Option when there is
                    // one.
                    case 298: {
                        if (this.option == null) {
                            this.option = new Option();
                        }
                        input.readMessage(this.option);
                        break;
                    }
                    // Tag 208 is field 26 (alignment), stored only for 0, 1 or 2; other values are
                    // discarded like out-of-range layouts.
                    case 208: {
                        int value = input.readInt32();
                        switch (value) {
                            case 0:
                            case 1:
                            case 2:
                                this.alignment = value;
                                break;
                            default:
                        }
                        break;
                    }
                    // Tag 264 is field 33 (required).
                    case 264: {
                        this.required = input.readBool();
                        break;
                    }
                    // Tag 362 is field 45 (rule), the top-level Rule class; 370 below is field 46
                    // (keyValue), the nested KeyValue.
                    case 362: {
                        if (this.rule == null) {
                            this.rule = new Rule();
                        }
                        input.readMessage(this.rule);
                        break;
                    }
                    case 370: {
                        if (this.keyValue == null) {
                            this.keyValue = new KeyValue();
                        }
                        input.readMessage(this.keyValue);
                        break;
                    }
                    // Tag 328 is ranks (field 41) unpacked, and 330 below is its packed form; both
                    // append in arrival order.
                    case 328: {
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 328);
                        int i = this.ranks == null ? 0 : this.ranks.length;
                        int[] newArray = new int[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(this.ranks, 0, newArray, 0, i);
                        }
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = input.readInt32();
                            input.readTag();
                        }
                        // Last one without readTag.
                        newArray[i] = input.readInt32();
                        this.ranks = newArray;
                        break;
                    }
                    case 330: {
                        int length = input.readRawVarint32();
                        int limit = input.pushLimit(length);
                        int arrayLength = 0;
                        int startPos = input.getPosition();
                        while (input.getBytesUntilLimit() > 0) {
                            input.readInt32();
                            arrayLength++;
                        }
                        input.rewindToPosition(startPos);
                        int i = this.ranks == null ? 0 : this.ranks.length;
                        int[] newArray = new int[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(this.ranks, 0, newArray, 0, i);
                        }
                        for (; i < newArray.length; i++) {
                            newArray[i] = input.readInt32();
                        }
                        this.ranks = newArray;
                        input.popLimit(limit);
                        break;
                    }
                    // Tag 288 is weights (field 36) unpacked, and 290 below is its packed form.
                    case 288: {
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 288);
                        int i = this.weights == null ? 0 : this.weights.length;
                        int[] newArray = new int[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(this.weights, 0, newArray, 0, i);
                        }
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = input.readInt32();
                            input.readTag();
                        }
                        // Last one without readTag.
                        newArray[i] = input.readInt32();
                        this.weights = newArray;
                        break;
                    }
                    case 290: {
                        int length = input.readRawVarint32();
                        int limit = input.pushLimit(length);
                        int arrayLength = 0;
                        int startPos = input.getPosition();
                        while (input.getBytesUntilLimit() > 0) {
                            input.readInt32();
                            arrayLength++;
                        }
                        input.rewindToPosition(startPos);
                        int i = this.weights == null ? 0 : this.weights.length;
                        int[] newArray = new int[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(this.weights, 0, newArray, 0, i);
                        }
                        for (; i < newArray.length; i++) {
                            newArray[i] = input.readInt32();
                        }
                        this.weights = newArray;
                        input.popLimit(limit);
                        break;
                    }
                    // Tags 394, 402, 410, 418 and 434 are fields 49, 50, 51, 52 and 54, the config
                    // messages. Each is merged into its existing instance or a new one.
                    case 394: {
                        if (this.targetingConfig == null) {
                            this.targetingConfig = new TargetingConfig();
                        }
                        input.readMessage(this.targetingConfig);
                        break;
                    }
                    case 88: {
                        this.flag = input.readBool();
                        break;
                    }
                    case 402: {
                        if (this.experimentConfig == null) {
                            this.experimentConfig = new ExperimentConfig();
                        }
                        input.readMessage(this.experimentConfig);
                        break;
                    }
                    case 410: {
                        if (this.reportConfig == null) {
                            this.reportConfig = new ReportConfig();
                        }
                        input.readMessage(this.reportConfig);
                        break;
                    }
                    case 418: {
                        if (this.bidConfig == null) {
                            this.bidConfig = new BidConfig();
                        }
                        input.readMessage(this.bidConfig);
                        break;
                    }
                    case 434: {
                        if (this.measurementConfig == null) {
                            this.measurementConfig = new MeasurementConfig();
                        }
                        input.readMessage(this.measurementConfig);
                        break;
                    }
                    case 144: {
                        this.locked = input.readBool();
                        break;
                    }
                    // Tag 312 is field 39 (status); only 0, 1 and 2, the values named in Status,
                    // are stored.
                    case 312: {
                        int value = input.readInt32();
                        switch (value) {
                            case 0:
                            case 1:
                            case 2:
                                this.status = value;
                                break;
                            default:
                        }
                        break;
                    }
                }
            }
        }
    
        /**
         * Parses a whole byte array into a new Settings2. Required fields absent from the data
         * stay null, because mergeFrom does not check for them.
         */
        public static Settings2 parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new Settings2(), data);
        }
    
        /**
         * Stream variant; reads until the stream ends or an end-group tag appears.
         */
        public static Settings2 parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new Settings2().mergeFrom(input);
        }
    
        /**
         * Names the eleven values 0 to 10 that mergeFrom accepts for the layout field; writeTo
         * does not consult it.
         */
        public interface Layout {
    
            int VALUE_0 = 0;
    
            int VALUE_1 = 1;
    
            int VALUE_2 = 2;
    
            int VALUE_3 = 3;
    
            int VALUE_4 = 4;
    
            int VALUE_5 = 5;
    
            int VALUE_6 = 6;
    
            int VALUE_7 = 7;
    
            int VALUE_8 = 8;
    
            int VALUE_9 = 9;
    
            int VALUE_10 = 10;
    
        }
    
        /**
         * Names the values 0, 1 and 2; alignment and status accept the same range in mergeFrom.
         */
        public interface Kind {
    
            int VALUE_0 = 0;
    
            int VALUE_1 = 1;
    
            int VALUE_2 = 2;
    
        }
    
        /**
         * Names the values 0, 1 and 2 that mergeFrom accepts for status.
         */
        public interface Status {
    
            int VALUE_0 = 0;
    
            int VALUE_1 = 1;
    
            int VALUE_2 = 2;
    
        }
    
        /**
         * Message made of one optional key string and one optional value string, held by Settings2
         * in its keyValue field (field 46).
         */
        public static final class KeyValue extends
                ExtendableMessageNano<KeyValue> {
    
            private static volatile KeyValue[] _emptyArray;
            /**
             * Shared empty array, created once under InternalNano.LAZY_INIT_LOCK.
             */
            public static KeyValue[] emptyArray() {
                if (_emptyArray == null) {
                    synchronized (InternalNano.LAZY_INIT_LOCK) {
                        if (_emptyArray == null) {
                            _emptyArray = new KeyValue[0];
                        }
                    }
                }
                return _emptyArray;
            }
    
            // optional string key = 1;
            public String key = null;
    
            // optional string value = 2;
            public String value = null;
    
            public KeyValue() {
                // The cached size starts as unknown.
                cachedSize = -1;
            }
    
            /**
             * Writes key and then value, each only when non-null, followed by any unknown fields.
             */
            @Override
            public void writeTo(CodedOutputByteBufferNano output) throws IOException {
                if (this.key != null) {
                    output.writeString(1, this.key);
                }
                if (this.value != null) {
                    output.writeString(2, this.value);
                }
                super.writeTo(output);
            }
    
            /**
             * Counts the tag, length prefix and bytes of each non-null string, plus the base
             * class's share.
             */
            @Override
            protected int computeSerializedSize() {
                int size = super.computeSerializedSize();
                if (this.key != null) {
                    size += CodedOutputByteBufferNano.computeStringSize(1, this.key);
                }
                if (this.value != null) {
                    size += CodedOutputByteBufferNano.computeStringSize(2, this.value);
                }
                return size;
            }
    
            /**
             * Tag 10 is the key and 18 is the value. A repeated key or value overwrites the
             * previous one, and any other tag is kept as unknown.
             */
            @Override
            public KeyValue mergeFrom(CodedInputByteBufferNano input) throws IOException {
                while (true) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            return this;
                        default: {
                            if (!super.storeUnknownField(input, tag)) {
                                return this;
                            }
                            break;
                        }
                        case 10: {
                            this.key = input.readString();
                            break;
                        }
                        case 18: {
                            this.value = input.readString();
                            break;
                        }
                    }
                }
            }
    
            /**
             * Parses a byte array into a new KeyValue.
             */
            public static KeyValue parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
                return MessageNano.mergeFrom(new KeyValue(), data);
            }
    
            public static KeyValue parseFrom(CodedInputByteBufferNano input) throws IOException {
                return new KeyValue().mergeFrom(input);
            }
        }
    
    
    }
    
    
    /**
     * Message with optional code and label strings, a repeated options list and an active flag;
     * Settings2 holds one in its rule field (field 45). Its shape matches Option with every field
     * number one lower.
     */
    public static final class Rule extends
            ExtendableMessageNano<Rule> {

        private static volatile Rule[] _emptyArray;
        /**
         * Lazy shared empty array, using the same pattern as the other messages.
         */
        public static Rule[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new Rule[0];
                    }
                }
            }
            return _emptyArray;
        }
    
        // optional string code = 1;
        public String code = null;
    
        // optional string label = 2;
        public String label = null;
    
        // repeated string options = 3;
        public String[] options = WireFormatNano.EMPTY_STRING_ARRAY;
    
        // optional bool active = 4;
        public Boolean active = null;
    
        public Rule() {
            // The cached size starts as unknown.
            cachedSize = -1;
        }
    
        /**
         * Writes set fields in field order and skips null entries in options.
         */
        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (this.code != null) {
                output.writeString(1, this.code);
            }
            if (this.label != null) {
                output.writeString(2, this.label);
            }
            if (this.options != null && this.options.length > 0) {
                for (int i = 0; i < this.options.length; i++) {
                    String element = this.options[i];
                    if (element != null) {
                        output.writeString(3, element);
                    }
                }
            }
            if (this.active != null) {
                output.writeBool(4, this.active);
            }
            super.writeTo(output);
        }
    
        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.code != null) {
                size += CodedOutputByteBufferNano.computeStringSize(1, this.code);
            }
            if (this.label != null) {
                size += CodedOutputByteBufferNano.computeStringSize(2, this.label);
            }
            if (this.options != null && this.options.length > 0) {
                int dataCount = 0;
                int dataSize = 0;
                for (int i = 0; i < this.options.length; i++) {
                    String element = this.options[i];
                    if (element != null) {
                        dataCount++;
                        dataSize += CodedOutputByteBufferNano
                            .computeStringSizeNoTag(element);
                    }
                }
                size += dataSize;
                // Field 3 with wire type 2 has tag 26, so each non-null option costs one tag byte.
                size += 1 * dataCount;
            }
            if (this.active != null) {
                size += CodedOutputByteBufferNano.computeBoolSize(4, this.active);
            }
            return size;
        }
    
        /**
         * Same loop as Option.mergeFrom, with tags 10 (code), 18 (label), 26 (options) and 32
         * (active).
         */
        @Override
        public Rule mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!super.storeUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 10: {
                        this.code = input.readString();
                        break;
                    }
                    case 18: {
                        this.label = input.readString();
                        break;
                    }
                    // options arrive as a run of tag-26 entries that is counted up front and
                    // appended after any already held; with 1 existing option and a run of 2,
                    // newArray has length 3.
                    case 26: {
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 26);
                        int i = this.options == null ? 0 : this.options.length;
                        String[] newArray = new String[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(this.options, 0, newArray, 0, i);
                        }
                        // The next tag-26 is consumed only between elements; the tag after the
                        // last element belongs to the following field.
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = input.readString();
                            input.readTag();
                        }
                        // Last one without readTag.
                        newArray[i] = input.readString();
                        this.options = newArray;
                        break;
                    }
                    // Tag 32 is field 4 with wire type 0: active.
                    case 32: {
                        this.active = input.readBool();
                        break;
                    }
                }
            }
        }
    
        /**
         * Parses a byte array into a new Rule.
         */
        public static Rule parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new Rule(), data);
        }
    
        /**
         * Stream variant of parseFrom.
         */
        public static Rule parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new Rule().mergeFrom(input);
        }
    }
}
