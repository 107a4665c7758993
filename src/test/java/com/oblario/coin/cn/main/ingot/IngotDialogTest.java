/*
 * Checks IngotDialog.show over two calls. The first call opens no dialog. The second opens the old
 * style: the bg_ingot_old background, six items and no visible progress bar. With no incentives
 * the withdraw button leaves the dialog open, and the close icon removes it.
 */
package com.oblario.coin.cn.main.ingot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.ixvirel.coin.cn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IngotDialogTest {

    @Test
    public void secondShowOpensTheOldStyleDialogAndCloseClosesIt() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        IngotDialog.show(activity);
        // After the first show there is no global_dialog view in the activity.
        assertNull(activity.findViewById(R.id.global_dialog));

        IngotDialog.show(activity);
        View background = activity.findViewById(R.id.bg_dialog);
        assertNotNull(background);
        // getCreatedFromResId confirms the background was loaded from the bg_ingot_old drawable.
        assertEquals(R.drawable.bg_ingot_old, shadowOf(background.getBackground()).getCreatedFromResId());
        for (int id : new int[]{R.id.item0, R.id.item1, R.id.item2, R.id.item3, R.id.item4, R.id.item5}) {
            assertNotNull(activity.findViewById(id));
        }
        // the opened dialog shows no loading indicator
        ViewGroup root = activity.findViewById(R.id.global_dialog);
        // Only the root's direct children are checked for a visible ProgressBar.
        for (int i = 0; i < root.getChildCount(); i++) {
            assertFalse(root.getChildAt(i) instanceof ProgressBar && root.getChildAt(i).getVisibility() == View.VISIBLE);
        }

        // without incentives the withdraw button does nothing and the dialog stays
        activity.findViewById(R.id.btn).performClick();
        // The dialog is still attached after the withdraw click.
        assertNotNull(activity.findViewById(R.id.global_dialog));

        activity.findViewById(R.id.iv_close).performClick();
        assertNull(activity.findViewById(R.id.global_dialog));
    }
}
