package app.settings.report.proto;

import app.settings.proto.UnknownFieldMessage;

/**
 * Settings2.report_config 的消息。
 */
public interface MineContract {

    /** 字段按未知字段保留。 */
    final class ReportConfig extends UnknownFieldMessage<ReportConfig> {
    }
}
