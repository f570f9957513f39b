package app.settings.bid.proto;

import app.settings.proto.UnknownFieldMessage;

/**
 * Settings2.bid_config 的消息。
 */
public interface MineContract {

    /** 字段按未知字段保留。 */
    final class BidConfig extends UnknownFieldMessage<BidConfig> {
    }
}
