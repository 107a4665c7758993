/*
 * Shows the signed-in user's profile from FlowerUserManager: the avatar is loaded into a round
 * image view with Glide, and the user name goes into a text view. The binding row is fixed to the
 * "bound" string in grey, and its arrow is hidden. The back and save buttons both just close the
 * screen, so nothing entered here is written anywhere.
 */
package com.oblario.coin.cn.main.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.oblario.coin.cn.BaseActivity;
import com.oblario.coin.cn.common.utils.ActivityUtils;
import com.ixvirel.coin.cn.R;
import com.selvivo.view.CircleImageView;

public class SettingsModifyInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.setupWindow(this);
        setContentView(R.layout.activity_settings_modify_info);
        findViewById(com.vioet.leo.coin.cn.R.id.iv_back).setOnClickListener(view -> onBackClick(view));
        CircleImageView headView = findViewById(com.vioet.leo.coin.cn.R.id.user_head_image_view);
        headView.setOnClickListener(v -> onAvatarClick(v));

        // One drawable covers all three Glide cases: shown while loading, when the load fails, and
        // when the URL is null.
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.ic_no_account)
                .error(R.drawable.ic_no_account)
                .fallback(R.drawable.ic_no_account);
        Glide.with(this).load(FlowerUserManager.INSTANCE.getHeadImageUrl()).apply(options).into(headView);

        TextView nameView = findViewById(com.vioet.leo.coin.cn.R.id.tv_user_name);
        nameView.setText(FlowerUserManager.INSTANCE.getUserName());
        TextView weixinView = findViewById(com.vioet.leo.coin.cn.R.id.tv_bind_weixin);
        weixinView.setText(R.string.settings_modify_binded);
        // ARGB literal with full alpha, giving an opaque grey so the bound state reads as inactive
        // text.
        weixinView.setTextColor(0xFFA8A8A8);
        // GONE rather than INVISIBLE, so the arrow also gives up its space in the row.
        findViewById(com.vioet.leo.coin.cn.R.id.iv_arrow_weixin).setVisibility(View.GONE);

        findViewById(com.vioet.leo.coin.cn.R.id.save).setOnClickListener(view -> onSaveClick(view));
        initView();
    }

    private void initView() {

    }

    private void onBackClick(View v) {
        finish();
    }

    private static void onAvatarClick(View v) {

    }

    /**
     * Save only finishes the activity; no profile data is sent or stored by this method.
     */
    private void onSaveClick(View v) {
        finish();
    }
}
