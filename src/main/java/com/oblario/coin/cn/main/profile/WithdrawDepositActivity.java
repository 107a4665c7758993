/*
 * Withdraw page: it reads the withdraw options from a bundled JSON asset and builds one selectable
 * card per incentive in two rows. It also runs a carousel of withdraw records and shows the cash
 * balance, which is kept in hundredths. Tapping a card's button records the selected incentive.
 * Submit checks its requirements, reports the amount, then asks WithdrawHelper about the daily
 * limit. When that call allows it, the amount is taken from the local cash balance at once;
 * otherwise its callback shows a failure dialog. The carousel is a self-reposting runnable that
 * onStop cancels and onRestart starts again.
 */
package com.oblario.coin.cn.main.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.brinotor.dataanalytics.DataAnalytics;
import com.oblario.coin.cn.BaseActivity;
import com.oblario.coin.cn.common.analytics.AppAnalytics;
import com.oblario.coin.cn.common.http.api.bean.DepositWalletBean;
import com.oblario.coin.cn.common.http.api.bean.WithdrawBean;
import com.oblario.coin.cn.common.http.callback.ResponseCallback;
import com.oblario.coin.cn.main.flowergame.bridge.GameEventDispatcher;
import com.oblario.coin.cn.main.profile.withdraw.WithdrawApplyBase;
import com.oblario.coin.cn.main.profile.withdraw.WithdrawFactory;
import com.oblario.coin.cn.common.utils.CashUtils;
import com.google.gson.Gson;
import com.ixvirel.coin.cn.R;
import com.selvivo.util.ActivityLauncher;
import com.selvivo.util.ToastUtils;
import com.selvivo.util.UiThreadUtils;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.vallara.autopilot.Autopilot;

public class WithdrawDepositActivity extends BaseActivity {
    public static final String TAG = WithdrawDepositActivity.class.getSimpleName() + ".TAG";

    /**
     * Index in carouselTexts of the record last written; it starts at 0 because startLoading seeds
     * the first record.
     */
    private int carouselIndex = 0;

    private TextView redPacketText;
    private ConstraintLayout quicklyConditionLayout;
    private ConstraintLayout coinConditionLayout;
    private ViewFlipper carouselFlipper;
    private ViewFlipper carouselFlipperTwo;
    private TextView firstCarouselText;
    private TextView secondCarouselText;
    private TextView thirdCarouselText;
    private TextView fourthCarouselText;
    private TextView yuanText;
    private TextView quicklyDescriptionText;
    /**
     * Taken as-is from the asset's withdraw_records; null when the JSON lacks it or fails to load.
     */
    private List<String> carouselTexts;
    private View loadingLayout;
    /**
     * Set together with selectedCard only in selectIncentive; null until a card is tapped, and
     * submitting needs it.
     */
    private DepositWalletBean.IncentivesBean selectedIncentive;
    private View selectedCard;

    /**
     * Incentives whose status is exactly "pending", shown as quick cards; every other incentive
     * goes to otherIncentives.
     */
    private final List<DepositWalletBean.IncentivesBean> pendingIncentives = new ArrayList<>();
    private final List<DepositWalletBean.IncentivesBean> otherIncentives = new ArrayList<>();

    /**
     * Order matters: initViews must run before startLoading, which uses the containers, the
     * carousel views and the loading layout that it looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        trackPageShow();
        setContentView(R.layout.activity_withdraw_deposit);
        initViews();
        bindListeners();
        startLoading();
    }

    @Override
    protected void onRestart() {
        // Only restarts when records exist, because the runnable takes its index modulo the list
        // size and an empty list would divide by zero.
        if (carouselTexts != null && carouselTexts.size() > 0) {
            UiThreadUtils.postDelayed(carouselRunnable, 1500L);
        }
        super.onRestart();
    }

    @Override
    protected void onStop() {
        // The runnable reposts itself forever, so this is the only thing that stops the carousel
        // while the page is hidden.
        UiThreadUtils.removeCallbacks(carouselRunnable);
        super.onStop();
    }

    /**
     * Writes the next record into the pair of views the flippers are about to show, then flips
     * both. With four records the index runs 1, 2, 3, 0: odd indexes go to the second and fourth
     * views, even ones to the first and third.
     */
    private final Runnable carouselRunnable = new Runnable() {
        @Override
        public void run() {
            int textSize = carouselTexts.size();
            // Wraps around: with 4 records, index 3 becomes (3+1)%4 = 0.
            carouselIndex = (carouselIndex + 1) % textSize;
            String text = carouselTexts.get(carouselIndex);
            if (carouselIndex % 2 == 0) {
                setCarouselText(firstCarouselText, text);
                setCarouselText(thirdCarouselText, text);
            } else {
                setCarouselText(secondCarouselText, text);
                setCarouselText(fourthCarouselText, text);
            }
            // Both flippers advance together, so each keeps showing the view pair that was just
            // filled.
            carouselFlipper.showNext();
            carouselFlipperTwo.showNext();


            // Queues the next step 1.5 s later; the same delay is used when the carousel first
            // starts.
            UiThreadUtils.postDelayed(this, 1500L);
        }
    };

    /**
     * Looks up every view before updateBalanceText runs, since that method writes into
     * redPacketText and yuanText.
     */
    private void initViews() {
        redPacketText = findViewById(com.vioet.leo.coin.cn.R.id.tv_red_packet);
        quicklyConditionLayout = findViewById(com.vioet.leo.coin.cn.R.id.withdraw_quickly_condition);
        coinConditionLayout = findViewById(com.vioet.leo.coin.cn.R.id.withdraw_coin_condition);
        carouselFlipper = findViewById(com.vioet.leo.coin.cn.R.id.carousel_flipper);
        carouselFlipperTwo = findViewById(com.vioet.leo.coin.cn.R.id.carousel_flipper5);
        firstCarouselText = findViewById(com.vioet.leo.coin.cn.R.id.carousel_text1);
        secondCarouselText = findViewById(com.vioet.leo.coin.cn.R.id.carousel_text2);
        thirdCarouselText = findViewById(com.vioet.leo.coin.cn.R.id.carousel_text3);
        fourthCarouselText = findViewById(com.vioet.leo.coin.cn.R.id.carousel_text4);
        loadingLayout = findViewById(com.vioet.leo.coin.cn.R.id.loading_layout);
        quicklyDescriptionText = findViewById(com.vioet.leo.coin.cn.R.id.quickly_description);
        yuanText = findViewById(com.vioet.leo.coin.cn.R.id.yuan);
        // Logs the source extra set by start(); the value is null when the page was opened some
        // other way.
        PageShowTracker.trackPageShow(getIntent().getStringExtra("bundle_withdraw_source"));

        updateBalanceText();
    }

    private void trackPageShow() {
        Autopilot.getInstance().getEventLogger().logEvent("withdraw_page_show");
        DataAnalytics.logEventWithParams("Withdraw_Show");
    }

    private void bindListeners() {
        findViewById(com.vioet.leo.coin.cn.R.id.iv_back).setOnClickListener((v) -> onBackClicked(v));
        findViewById(com.vioet.leo.coin.cn.R.id.tv_withdraw_history).setOnClickListener((v) -> openWithdrawHistory(v));
        findViewById(com.vioet.leo.coin.cn.R.id.submit_layer).setOnClickListener((v) -> submitWithdraw(v));
    }

    /**
     * Runs synchronously on the main thread, so the loading layout is shown and hidden within this
     * one call.
     */
    private void startLoading() {
        showLoading();
        // The withdraw options ship with the app in assets/deposit_wallet.json. Pending incentives
        // go on quick cards, the others on the coin cards; a card's button selects its incentive.
        DepositWalletBean depositWallet = null;
        // Try-with-resources closes the asset stream. A missing file or malformed JSON is only
        // printed and leaves depositWallet null, which means no cards and no carousel.
        try (Reader reader = new InputStreamReader(getAssets().open("deposit_wallet.json"), StandardCharsets.UTF_8)) {
            depositWallet = new Gson().fromJson(reader, DepositWalletBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When parsing failed, the lists stay empty and only the balance is shown.
        if (depositWallet != null) {
            carouselTexts = depositWallet.withdraw_records;
            if (depositWallet.incentives != null) {
                // Comparing from the literal side means a null status simply counts as not
                // pending.
                for (DepositWalletBean.IncentivesBean incentive : depositWallet.incentives) {
                    ("pending".equals(incentive.status) ? pendingIncentives : otherIncentives).add(incentive);
                }
            }
            for (DepositWalletBean.IncentivesBean incentive : pendingIncentives) {
                WithdrawMoneyQuicklyItemView card = new WithdrawMoneyQuicklyItemView(this, null);
                card.setText(incentive.display_name);
                // Tags are joined with single spaces; an empty tag list gives "", which hides the
                // tag view on the card.
                card.setTagInfo(TextUtils.join(" ", incentive.tag));
                card.setReturnCoinText(incentive.description);
                // The lambda captures this card and its incentive, so a tap selects exactly that
                // pair.
                card.setButtonClickListener((v) -> selectIncentive(card, incentive));
                addCard(quicklyConditionLayout, card);
            }
            for (DepositWalletBean.IncentivesBean incentive : otherIncentives) {
                WithdrawMoneyNewItemView card = new WithdrawMoneyNewItemView(this, null);
                card.setText(incentive.display_name);
                card.setTagInfo(TextUtils.join(" ", incentive.tag));
                card.setReturnCoinText(incentive.description);
                card.setButtonClickListener((v) -> selectIncentive(card, incentive));
                addCard(coinConditionLayout, card);
            }
            // Seeds record 0 into the first and third views to match carouselIndex 0, then starts
            // the loop.
            if (carouselTexts != null && carouselTexts.size() > 0) {
                setCarouselText(firstCarouselText, carouselTexts.get(0));
                setCarouselText(thirdCarouselText, carouselTexts.get(0));
                UiThreadUtils.postDelayed(carouselRunnable, 1500L);
            }
        }
        hideLoading();
    }

    /**
     * Cards stand in a row below the container's first child.
     */
    private void addCard(ConstraintLayout container, View card) {
        // The container must already hold its anchor child, because getChildAt(0) is used as the
        // top constraint.
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        params.topToBottom = container.getChildAt(0).getId();
        // With only the anchor present, the first card gets no start constraint. Each later card
        // is chained to the end of the last card added.
        if (container.getChildCount() > 1) {
            params.startToEnd = container.getChildAt(container.getChildCount() - 1).getId();
        }
        // The id is assigned before adding so that the next card can point its startToEnd at this
        // one.
        card.setId(View.generateViewId());
        container.addView(card, params);
    }

    /**
     * Keeps a single selection: the previous card loses its selected state before the new one
     * gains it.
     */
    private void selectIncentive(View card, DepositWalletBean.IncentivesBean incentive) {
        if (selectedCard != null) {
            selectedCard.setSelected(false);
        }
        card.setSelected(true);
        selectedCard = card;
        selectedIncentive = incentive;
    }

    private void onBackClicked(View v) {
        closePage();
    }

    private void openWithdrawHistory(View v) {
        startActivity(new Intent(this, WithdrawHistoryActivity.class));
    }

    /**
     * Click events are logged before the checks, so they count rejected taps too.
     */
    private void submitWithdraw(View v) {
        Autopilot.getInstance().getEventLogger().logEvent("withdraw_btn_click");
        DataAnalytics.logEventWithParams("Withdraw_Click");
        if (!checkRequirements()) {
            return;
        }

        // Reached only when every requirement passes, so the tracked amount is always that of a
        // valid selection.
        AppAnalytics.trackWithdraw(selectedIncentive.cash_num);

        // The factory may return null, in which case no report is sent but the withdraw still goes
        // ahead.
        WithdrawApplyBase request = WithdrawFactory.create(CashUtils.toCashString(selectedIncentive.cash_num), 0, this);
        if (request != null) {
            request.report();
        }

        requestWithdraw();
    }

    // Returns true when every requirement of the selected incentive is met; otherwise shows a hint.
    private boolean checkRequirements() {
        // With no card selected, submitting returns without any hint.
        if (selectedIncentive == null) {
            return false;
        }
        // Requirements are checked in order, and the first unmet one decides the message shown.
        for (DepositWalletBean.IncentivesBean.RequirementsBean requirement : selectedIncentive.requirements) {
            // The cash requirement is checked against the balance, in hundredths like require_value.
            if ("cash".equals(requirement.name)) {
                requirement.current_value = FlowerUserManager.INSTANCE.getCash();
            }
            // A required value of 0 still needs a positive current value; the requirement's own
            // description is shown. For example, require 0 with current 0 shows it.
            if (requirement.require_value == 0 && requirement.current_value <= 0) {
                ToastUtils.showText(requirement.description);
                return false;
            }
            // Example: cash 150 against require_value 300 shows require_notice_cash.
            if (requirement.current_value < requirement.require_value) {
                String name = requirement.name;
                int promptResId;
                if (name.equals("player.continuous_active")) {
                    promptResId = R.string.require_notice_active;
                } else if (name.equals("cash")) {
                    promptResId = R.string.require_notice_cash;
                } else if (name.equals("player.invite_user_count")) {
                    promptResId = R.string.require_notice_invite;
                } else if (name.contains("item.flower_")) {
                    promptResId = R.string.require_notice_flower;
                } else {
                    // An unknown requirement name fails silently, with no toast.
                    return false;
                }
                ToastUtils.showTextRes(promptResId);
                return false;
            }
        }
        return true;
    }

    // Shows the part after the withdraw title in bold and in the cash color.
    private void setCarouselText(TextView carouselText, String text) {
        // The text must be non-null; a record without the title is shown plain.
        if (text.contains(getResources().getString(R.string.withdraw_title))) {
            int index = text.indexOf(getResources().getString(R.string.withdraw_title));
            final ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.withdraw_carousel_cash));
            final StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
            final SpannableString ss = new SpannableString(text);
            // Both spans start two characters after the first character of the title and run to
            // the end of the text. With the title at index 3 in a 10-character record, they cover
            // characters 5 to 9.
            ss.setSpan(styleSpan, index + 2, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ss.setSpan(span, index + 2, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            carouselText.setText(ss);
        } else {
            carouselText.setText(text);
        }
    }


    private void requestWithdraw() {
        if (selectedIncentive == null) {
            return;
        }
        showLoading();
        // The boolean answers at once. The callback's onResult is the failure path: it hides
        // loading, shows the error message in a dialog, and reports false to the game bridge.
        boolean allowed = WithdrawHelper.checkDailyWithdrawLimit("Flower", selectedIncentive.cash_num,
                selectedIncentive.seq_id, new ResponseCallback<WithdrawBean>() {
                    @Override
                    public void onResult(String errorMsg) {
                        hideLoading();
                        String title = getString(com.vioet.leo.coin.cn.R.string.withdraw_failure_40002_title);
                        String button = getString(com.vioet.leo.coin.cn.R.string.withdraw_failure_button);
                        WithdrawFeedbackDialog dialog = new WithdrawFeedbackDialog(
                                WithdrawDepositActivity.this, title, errorMsg, button, "");
                        dialog.show();
                        GameEventDispatcher.instance.onWithdrawResult(false);
                    }
                });
        // Under the daily limit the amount leaves the cash, kept locally like the other currencies.
        if (allowed) {
            // cash_num is in yuan and the balance is in hundredths. Rounding keeps 0.29 * 100 =
            // 28.999999999999996 at 29, where a plain cast would give 28.
            int amount = (int) Math.round(selectedIncentive.cash_num * 100);
            // Passes the negative change and the resulting balance, then refreshes the shown
            // balance before reporting success.
            FlowerUserManager.INSTANCE.addCurrency("cash", -amount, FlowerUserManager.INSTANCE.getCash() - amount);
            updateBalanceText();
            hideLoading();
            GameEventDispatcher.instance.onWithdrawResult(true);
        }
    }

    private void closePage() {
        finish();
    }

    /**
     * The system back key goes through the same closePage as the back icon.
     */
    @Override
    public void onBackPressed() {
        closePage();
    }

    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Static nested helper, so it can log before any instance fields are set.
     */
    public static class PageShowTracker {
        static void trackPageShow(String source) {
            DataAnalytics.logEventWithParams("Withdraw_Page_Show", "withdraw_source", source);
        }
    }

    /**
     * The balance is stored in hundredths: 1234 is shown as 12.34 through the wallet_current_new
     * format.
     */
    public void updateBalanceText() {
        int cash = FlowerUserManager.INSTANCE.getCash();
        // Zero or a negative balance shows a fixed "0.00" without using the format string.
        if (cash > 0) {
            float money = cash / (float) 100;
            redPacketText.setText(String.format(getString(R.string.wallet_current_new), money));
        } else {
            redPacketText.setText("0.00");
        }

        yuanText.setText(R.string.yuan);
    }

    /**
     * The source is stored under the extra key that initViews reads.
     */
    public static void start(Context context, String withdrawSource) {
        final Intent intent = new Intent(context, WithdrawDepositActivity.class);
        intent.putExtra("bundle_withdraw_source", withdrawSource);
        // From an Activity, the page opens for a result with request code 15; other contexts,
        // which cannot receive results, get a plain start.
        if (context instanceof Activity) {
            ActivityLauncher.startForResult((Activity) context, intent, 15);
        } else {
            ActivityLauncher.start(context, intent);
        }
    }
}
