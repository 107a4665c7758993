package com.oblario.coin.cn.main.profile;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShotTmpTest {
    private static void shot(Class<? extends Activity> c, String name) throws Exception {
        Activity a = Robolectric.buildActivity(c).setup().get();
        ShadowLooper.idleMainLooper();
        View v = a.getWindow().getDecorView();
        v.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 720, 1280);
        Bitmap b = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream("/tmp/profile/" + name + ".png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void shots() throws Exception {
        com.oblario.coin.cn.main.profile.FlowerUserManager.INSTANCE.login("p", "s", false, null);
        shot(ProfileActivity.class, "profile");
        shot(WalletActivity.class, "wallet");
        shot(WithdrawDepositActivity.class, "withdraw");
        shot(SettingsModifyInfoActivity.class, "modify");
        shot(com.oblario.coin.cn.main.invite.InviteActivity.class, "invite");
        shot(com.oblario.coin.cn.main.notification.NotificationActivity.class, "notification");
    }
}
