package app.settings.proto;

import app.settings.proto.UnknownFieldMessage;

/**
 * Settings2.image_spec / thumbnail_spec 的消息。
 */
public interface ImageProtos {

    /** 字段按未知字段保留。 */
    final class ImageSpec extends UnknownFieldMessage<ImageSpec> {
    }
}
