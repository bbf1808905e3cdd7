package com.dallevan.dc.bus;

import com.dallevan.dc.base.util.ObjectUtil;
import com.squareup.otto.Bus;

/**
 * 事件中继：通过注入的总线发布事件与分发对象。
 */
public final class EventRelay implements EventRelayHost {

    private final Bus bus;

    public EventRelay(Bus bus) {
        this.bus = bus;
    }

    /** 载荷通过校验时以 Payload 包装后发布。 */
    public void publishIfValid(Object eventPayload) {
        if (ObjectUtil.isValid(eventPayload)) {
            bus.post(new EventRelayHost.Payload<>(eventPayload));
        }
    }

    public void post(Object eventObject) {
        bus.register(eventObject);
    }

    public void dispatch(Object eventObject) {
        bus.unregister(eventObject);
    }
}
