/*
 * Holds two immutable generic wrappers, Payload and Box, with the same shape: each keeps one final
 * value that is set once in its constructor.
 */
package com.dallevan.dc.bus;

/**
 * 事件中继使用的载荷容器类型。
 */
public interface EventRelayHost {

    /** 泛型载荷容器，用于在事件总线中传递业务数据。 */
    class Payload<T> {
        public final T value;

        public Payload(T v) { this.value = v; }
    }

    /** 泛型值容器。 */
    class Box<T> {
        public final T value;

        public Box(T v) { this.value = v; }
    }
}
