package app.settings.proto;

import app.settings.proto.UnknownFieldMessage;

/**
 * Settings2.view_spec 的消息。
 */
public interface ViewProtos {

    /** 字段按未知字段保留。 */
    final class ViewSpec extends UnknownFieldMessage<ViewSpec> {
    }
}
