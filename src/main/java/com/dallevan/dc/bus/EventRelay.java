/*
 * Wraps an injected Otto bus: any payload that passes ObjectUtil.isValid is posted inside an
 * EventRelayHost.Payload, and an invalid payload is dropped without a post. So subscribers must
 * listen for Payload, not for the raw type, and register and unregister go straight to the bus.
 */
package com.dallevan.dc.bus;

import com.dallevan.dc.base.util.ObjectUtil;
import com.squareup.otto.Bus;

/**
 * 事件中继：通过注入的总线发布事件，注册与注销订阅者。
 */
public final class EventRelay implements EventRelayHost {

    private final Bus bus;

    public EventRelay(Bus bus) {
        this.bus = bus;
    }

    /** 载荷通过校验时以 Payload 包装后发布。 */
    public void publishIfValid(Object eventPayload) {
        if (ObjectUtil.isValid(eventPayload)) {
            // Because generics are erased, a subscriber for Payload receives every posted payload,
            // whatever type it wraps.
            bus.post(new EventRelayHost.Payload<>(eventPayload));
        }
    }

    public void register(Object subscriber) {
        bus.register(subscriber);
    }

    public void unregister(Object subscriber) {
        bus.unregister(subscriber);
    }
}
