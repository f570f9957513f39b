package app.settings.experiment.proto;

import app.settings.proto.UnknownFieldMessage;

/**
 * Settings2.experiment_config 的消息。
 */
public interface MineContract {

    /** 字段按未知字段保留。 */
    final class ExperimentConfig extends UnknownFieldMessage<ExperimentConfig> {
    }
}
