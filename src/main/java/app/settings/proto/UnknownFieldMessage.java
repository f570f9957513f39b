/*
 * Base for messages parsed without a schema. mergeFrom reads tags until the input ends or a tag is
 * refused, and hands each field to storeUnknownField, so serializing writes the same fields back
 * unchanged.
 */
package app.settings.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;

import java.io.IOException;

/**
 * 内容由别处定义的消息：读到的每个字段都按未知字段保留，writeTo 原样写回。
 */
public abstract class UnknownFieldMessage<M extends UnknownFieldMessage<M>> extends ExtendableMessageNano<M> {

    @Override
    @SuppressWarnings("unchecked")
    public M mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag == 0 || !storeUnknownField(input, tag)) {
                return (M) this;
            }
        }
    }
}
