/*
 * Declares FormatSpec, whose parsing keeps every field as an unknown field. It also offers one
 * shared zero-length array for callers that need an empty result.
 */
package app.options;

import app.settings.proto.UnknownFieldMessage;

/**
 * Settings2.items 的消息。
 */
public interface MineContract {

    /** 字段按未知字段保留。 */
    final class FormatSpec extends UnknownFieldMessage<FormatSpec> {

        private static final FormatSpec[] EMPTY = new FormatSpec[0];

        public static FormatSpec[] emptyArray() {
            return EMPTY;
        }
    }
}
