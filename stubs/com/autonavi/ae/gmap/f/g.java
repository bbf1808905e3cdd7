/*
 * Stand-in for the AMap 3D map SDK's pool holder com.autonavi.ae.gmap.f.g, which no registry
 * serves: only its nested object pool b_2, which the gesture elements and FPoint/IPoint reuse.
 */
package com.autonavi.ae.gmap.f;

import java.util.ArrayList;

public class g {

    /** A bounded pool: a() hands back a released object (null when empty), a(T) releases one. */
    public static class b_2<T> {
        private final int capacity;
        private final ArrayList<T> free = new ArrayList<>();

        public b_2(int capacity) {
            this.capacity = capacity;
        }

        public synchronized T a() {
            return free.isEmpty() ? null : free.remove(free.size() - 1);
        }

        public synchronized void a(T item) {
            if (free.size() < capacity) {
                free.add(item);
            }
        }

        public synchronized void b() {
            free.clear();
        }
    }
}
