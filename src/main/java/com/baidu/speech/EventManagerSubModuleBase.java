package com.baidu.speech;

/**
 * Base of the sub-modules written here: events go through the message pool to the owner, and
 * none reaches an owner that detached the module before its delivery.
 */
abstract class EventManagerSubModuleBase implements EventManagerSubModule {
    protected volatile EventManager owner;

    @Override
    public void setOwner(EventManager owner) {
        this.owner = owner;
    }

    @Override
    public void registerListener(EventListener listener) {
    }

    @Override
    public void unregisterListener(EventListener listener) {
    }

    protected void post(String name, String params, byte[] data, int offset, int length) {
        EventManagerMessagePool.offer(owner, this, name, params, data, offset, length);
    }
}
