package app.settings.measurement.proto;

import app.settings.proto.UnknownFieldMessage;

/**
 * Settings2.measurement_config 的消息。
 */
public interface MineContract {

    /** 字段按未知字段保留。 */
    final class MeasurementConfig extends UnknownFieldMessage<MeasurementConfig> {
    }
}
