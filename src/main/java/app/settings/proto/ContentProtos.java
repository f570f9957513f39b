package app.settings.proto;

import app.settings.proto.UnknownFieldMessage;

/**
 * Settings2.content_spec 的消息。
 */
public interface ContentProtos {

    /** 字段按未知字段保留。 */
    final class ContentSpec extends UnknownFieldMessage<ContentSpec> {
    }
}
