package app.settings.targeting.proto;

import app.settings.proto.UnknownFieldMessage;

/**
 * Settings2.targeting_config 的消息。
 */
public interface MineContract {

    /** 字段按未知字段保留。 */
    final class TargetingConfig extends UnknownFieldMessage<TargetingConfig> {
    }
}
