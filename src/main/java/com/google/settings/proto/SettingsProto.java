package com.google.settings.proto;

import app.settings.proto.UnknownFieldMessage;

/**
 * ProtoExtensions 的 repeated 扩展 (fieldIntListArray / messageIntListArray) 的元素。
 */
public interface SettingsProto {

    /** 字段按未知字段保留。 */
    final class Setting extends UnknownFieldMessage<Setting> {
    }
}
