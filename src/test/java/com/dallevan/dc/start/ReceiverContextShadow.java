/*
 * Robolectric shadow for BroadcastReceiver that, on each delivery, looks through the screens
 * AppNavigator holds for one with an instance field referencing this receiver. That screen is then
 * passed to onReceive as the context in place of the sender's. Tests turn it on with
 * @Config(shadows = ReceiverContextShadow.class).
 */
package com.dallevan.dc.start;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dallevan.dc.util.AppNavigator;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.atomic.AtomicBoolean;

import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBroadcastReceiver;

/**
 * Robolectric hands a registered receiver the sender's context; Android hands it the context it
 * was registered on. The app's screens register receivers they hold in a field, so the screen
 * holding this one gets it, as on a device.
 */
@Implements(BroadcastReceiver.class)
public class ReceiverContextShadow extends ShadowBroadcastReceiver {
    /**
     * The real receiver behind this shadow, compared by identity against each screen's fields.
     */
    @RealObject
    private BroadcastReceiver real;

    @Override
    public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
        super.onReceive(holder(context), intent, abort);
    }

    private Context holder(Context sender) {
        for (Activity screen : AppNavigator.INSTANCE.iAllActi) {
            // Walks the screen's class and its superclasses up to, but not including, Activity, so
            // fields declared in base screens are found too. A null slot starts at Activity and is
            // skipped.
            for (Class<?> c = screen == null ? Activity.class : screen.getClass(); c != Activity.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    try {
                        f.setAccessible(true);
                        // Static fields are ignored, and the first screen in list order with a
                        // matching instance field is the one used.
                        if (!Modifier.isStatic(f.getModifiers()) && f.get(screen) == real) {
                            return screen;
                        }
                    } catch (ReflectiveOperationException | RuntimeException e) {
                        // not a field of ours to read
                    }
                }
            }
        }
        // When no screen holds the receiver, it gets the sender's context, as Robolectric would
        // give it.
        return sender;
    }
}
