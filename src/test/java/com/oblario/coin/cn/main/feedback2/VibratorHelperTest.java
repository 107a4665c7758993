/*
 * Checks that VibratorHelper vibrates only while the Autopilot topic switch reads as true. It
 * first uses the bundled config, then a value that is not a boolean.
 */
package com.oblario.coin.cn.main.feedback2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Vibrator;

import net.vallara.autopilot.Autopilot;
import net.vallara.autopilot.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VibratorHelperTest {

    @Test
    public void vibratesOnlyWhileTheTopicSwitchIsOn() {
        Store topic = Autopilot.getInstance().getTopic("topic-7w1lcvmza");
        // The removal clears any value stored on the topic, so the first vibrate reads the bundled
        // default.
        topic.remove("if_vibrator_open");
        VibratorHelper helper = VibratorHelper.getInstance();
        // The vibrator is a private static field, read by reflection so its shadow can be
        // inspected.
        ShadowVibrator vibrator = shadowOf((Vibrator) ReflectionHelpers.getStaticField(VibratorHelper.class, "vibrator"));

        // the bundled Autopilot config turns it on
        helper.vibrate(100);
        assertTrue(vibrator.isVibrating());
        // Cancelling here means the second check only sees what the second vibrate call did.
        helper.cancel();

        // a value put on the topic's store that is no boolean reads as off
        topic.putDouble("if_vibrator_open", 0d);
        helper.vibrate(100);
        assertFalse(vibrator.isVibrating());
    }
}
