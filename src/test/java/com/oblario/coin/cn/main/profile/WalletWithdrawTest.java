/*
 * Robolectric tests drive three real activities: the wallet page, the withdraw history page and
 * the withdraw page. They fill list adapters directly or press views, then read the rendered
 * texts, toasts and started intents. The withdraw tests share the cash held in
 * FlowerUserManager.INSTANCE, the daily withdraw count in PrefStore and the list of scripts sent
 * through Cocos2dxJavascriptJavaBridge. Each test records the size of that script list just before
 * the submit it cares about, so results from earlier submits cannot satisfy its check.
 */
package com.oblario.coin.cn.main.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.oblario.coin.cn.common.http.api.bean.DepositWalletBean;
import com.oblario.coin.cn.common.http.api.bean.WalletHistoryBean;
import com.oblario.coin.cn.common.http.api.bean.WithdrawHistoryBean;
import com.oblario.coin.cn.common.list.BaseListAdapter;
import com.oblario.coin.cn.common.list.CommonListItem;
import com.oblario.coin.cn.common.pref.PrefStore;
import com.vioet.leo.coin.cn.R;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WalletWithdrawTest {

    /** Shows the rows in the page's list and answers row i. */
    private static View row(RecyclerView list, List<CommonListItem> items, int i) {
        ((BaseListAdapter) list.getAdapter()).setItems(items);
        // Fixed EXACTLY specs of 720 by 4000 let the RecyclerView lay out its rows without a real
        // window; findViewByPosition returns null for any row that was not laid out, which is why
        // the height is this tall.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        return list.getLayoutManager().findViewByPosition(i);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void walletListsHistoryAndOpensWithdrawFromWallet() {
        WalletActivity activity = Robolectric.buildActivity(WalletActivity.class).setup().get();
        List<CommonListItem> items = new ArrayList<>();
        // Two rows, +30 and -100, check how a gain and a loss are each rendered.
        for (int change : new int[]{30, -100}) {
            WalletHistoryBean.HistoriesBean history = new WalletHistoryBean.HistoriesBean();
            history.since_display = "签到奖励";
            history.change = change;
            items.add(new CommonListItem(history, 0));
        }
        RecyclerView list = activity.findViewById(R.id.history_recycler_view);
        View first = row(list, items, 0);
        assertEquals("签到奖励", text(first, R.id.tv_name));
        // A positive change is shown with an explicit plus sign, so 30 must read "+30".
        assertEquals("+30", text(first, R.id.tv_value));
        // Row 1 was laid out by the row(...) call above, so it can be fetched directly; parsing
        // the text to -100 checks the sign and the value.
        assertEquals(-100, Integer.parseInt(text(list.getLayoutManager().findViewByPosition(1), R.id.tv_value)));

        // The withdraw button must start WithdrawDepositActivity and tag the request with the
        // "wallet" source extra.
        activity.findViewById(R.id.tv_get_money).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WithdrawDepositActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("wallet", intent.getStringExtra("bundle_withdraw_source"));
    }

    @Test
    public void withdrawHistoryRowsShowStatusTexts() {
        WithdrawHistoryActivity activity = Robolectric.buildActivity(WithdrawHistoryActivity.class).setup().get();
        // Each case is {withdraw_status, reason, expected status text}; a "failed" record gets the
        // no-WeChat text only for reason "no_wechat", and any other reason leaves the status
        // empty.
        String[][] cases = {
                {"pending", null, "提现中"}, {"success", null, "已到账"}, {"refund", null, "已退回"},
                {"reviewing", null, "审核中"}, {"failed", "no_wechat", "提现失败：未绑定微信"}, {"failed", "other", ""}};
        List<CommonListItem> items = new ArrayList<>();
        for (String[] c : cases) {
            WithdrawHistoryBean.IncentiveRecordsBean record = new WithdrawHistoryBean.IncentiveRecordsBean();
            record.cash_num = 1.5;
            record.created_time = "2026-12-16 08:00:00";
            record.withdraw_status = c[0];
            record.reason = c[1];
            items.add(new CommonListItem(record, 0));
        }
        RecyclerView list = activity.findViewById(R.id.history_recycler_view);
        // The amount is formatted through the app's string resource with 1.5, so the check follows
        // whatever format that resource holds.
        assertEquals(activity.getString(com.ixvirel.coin.cn.R.string.withdraw_history_amount, 1.5), text(row(list, items, 0), R.id.tv_amount));
        for (int i = 0; i < cases.length; i++) {
            // All six rows fit in the 4000-pixel layout, so each one can be looked up by its
            // position.
            assertEquals(cases[i][2], text(list.getLayoutManager().findViewByPosition(i), R.id.tv_status));
        }
    }

    private static WithdrawDepositActivity openWithdrawPage() {
        // The activity is started the same way the wallet button starts it, with source "wallet".
        return Robolectric.buildActivity(WithdrawDepositActivity.class, new Intent().putExtra("bundle_withdraw_source", "wallet")).setup().get();
    }

    /** Card i of a withdraw container: its first child is the container's own text. */
    private static View card(WithdrawDepositActivity activity, int containerId, int i) {
        return ((ViewGroup) activity.findViewById(containerId)).getChildAt(i + 1);
    }

    private static boolean toldGame(int from, String result) {
        List<String> sent = Cocos2dxJavascriptJavaBridge.getEvaluatedScripts();
        // Only scripts evaluated at index from or later are searched, and a match needs both
        // "onWithdrawResult" and the expected result text.
        return sent.subList(from, sent.size()).stream().anyMatch(s -> s.contains("onWithdrawResult") && s.contains(result));
    }

    @Test
    public void pickedCardIsWithdrawnFromTheBalance() {
        WithdrawDepositActivity activity = openWithdrawPage();
        View quick = card(activity, R.id.withdraw_quickly_condition, 0);
        View coin = card(activity, R.id.withdraw_coin_condition, 0);
        assertEquals("1元", text(quick, R.id.tv_money));
        assertEquals("新人", text(quick, R.id.last_times_count));
        assertEquals("新人专享", text(quick, R.id.return_coin_text));
        assertEquals("2元", text(coin, R.id.tv_money));
        // The coin container has one text child plus its cards, so 4 children means 3 cards.
        assertEquals(3, ((ViewGroup) activity.findViewById(R.id.withdraw_coin_condition)).getChildCount() - 1);
        // The coin card is clicked first and the quick card second, which checks that picking a
        // card moves the selection rather than adding to it.
        coin.findViewById(R.id.button).performClick();
        quick.findViewById(R.id.button).performClick();
        assertTrue(quick.isSelected());
        assertFalse(coin.isSelected());

        View submit = activity.findViewById(R.id.submit_layer);
        submit.performClick();
        // With no cash, submitting the 1元 card is refused with the cash requirement toast.
        assertEquals(activity.getString(com.ixvirel.coin.cn.R.string.require_notice_cash), ShadowToast.getTextOfLatestToast());
        // After the deduction the test expects 50 cash left and a display of 0.5, so 150 cash
        // units are worth 1.5元 and the 1元 card costs 100.
        FlowerUserManager.INSTANCE.addCurrency("cash", 150, 150);
        int scripts = Cocos2dxJavascriptJavaBridge.getEvaluatedScripts().size();
        submit.performClick();
        // Runs the main-thread work posted by the submit, so the balance, the loading layer and
        // the bridge script are all final before they are checked.
        ShadowLooper.idleMainLooper();
        assertEquals(50, FlowerUserManager.INSTANCE.getCash());
        assertEquals(activity.getString(com.ixvirel.coin.cn.R.string.wallet_current_new, 0.5f), text(activity.getWindow().getDecorView(), R.id.tv_red_packet));
        assertEquals(View.GONE, activity.findViewById(R.id.loading_layout).getVisibility());
        assertTrue(toldGame(scripts, "true"));
    }

    @Test
    public void withdrawPageLoadsSubmitsAndStopsAtTheDailyLimit() {
        // Cash is added before the page opens, so the first render already shows 12.34 (1234
        // units).
        FlowerUserManager.INSTANCE.addCurrency("cash", 1234, 1234);
        WithdrawDepositActivity activity = openWithdrawPage();
        card(activity, R.id.withdraw_quickly_condition, 0).findViewById(R.id.button).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.loading_layout).getVisibility());
        assertEquals(activity.getString(com.ixvirel.coin.cn.R.string.wallet_current_new, 12.34f), ((TextView) activity.findViewById(R.id.tv_red_packet)).getText().toString());
        assertEquals("用户小花***成功提现1元", ((TextView) activity.findViewById(R.id.carousel_text1)).getText().toString());
        // Advancing the virtual clock by 1.5 s lets the carousel move on to its second entry.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals("用户阿玫***成功提现2元", ((TextView) activity.findViewById(R.id.carousel_text2)).getText().toString());

        View submit = activity.findViewById(R.id.submit_layer);
        submit.performClick();
        // A successful submit raises the stored daily count from 0 to 1.
        assertEquals(1, PrefStore.INSTANCE.getIntOrDefault("withdraw_log.file", "key_withdraw_daily_count", 0, true));
        int scripts = Cocos2dxJavascriptJavaBridge.getEvaluatedScripts().size();

        // The second submit on the same day hits the limit: it shows the global dialog, hides the
        // loading layer and reports "false" to the game.
        submit.performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(activity.findViewById(R.id.global_dialog));
        assertTrue(((TextView) activity.findViewById(R.id.content_text_view)).getText().toString().startsWith("今日提现次数已用完"));
        assertEquals(View.GONE, activity.findViewById(R.id.loading_layout).getVisibility());
        assertTrue(toldGame(scripts, "false"));
    }

    @Test
    public void unmetRequirementsShowTheirHints() throws Exception {
        WithdrawDepositActivity activity = openWithdrawPage();
        // The private selectedIncentive field is set by reflection, so each requirement kind can
        // be tested alone without a matching card.
        Field selected = WithdrawDepositActivity.class.getDeclaredField("selectedIncentive");
        selected.setAccessible(true);
        // Each case is {requirement name, require_value, expected toast resource}; a 0 in the last
        // slot marks the case whose toast is the description itself.
        Object[][] cases = {{"player.continuous_active", 3, com.ixvirel.coin.cn.R.string.require_notice_active},
                {"cash", 3, com.ixvirel.coin.cn.R.string.require_notice_cash},
                {"player.invite_user_count", 3, com.ixvirel.coin.cn.R.string.require_notice_invite},
                {"item.flower_rose", 3, com.ixvirel.coin.cn.R.string.require_notice_flower}, {"cash", 0, 0}};
        for (Object[] c : cases) {
            DepositWalletBean.IncentivesBean.RequirementsBean requirement = new DepositWalletBean.IncentivesBean.RequirementsBean();
            requirement.name = (String) c[0];
            requirement.description = "满足条件";
            requirement.require_value = (Integer) c[1];
            DepositWalletBean.IncentivesBean incentive = new DepositWalletBean.IncentivesBean();
            incentive.requirements = Collections.singletonList(requirement);
            selected.set(activity, incentive);
            activity.findViewById(R.id.submit_layer).performClick();
            // a zero requirement shows its own description
            assertEquals((Integer) c[2] == 0 ? "满足条件" : activity.getString((Integer) c[2]), ShadowToast.getTextOfLatestToast());
        }
        // None of the refused submits counted toward the daily withdraw count.
        assertEquals(0, PrefStore.INSTANCE.getIntOrDefault("withdraw_log.file", "key_withdraw_daily_count", 0, true));
    }
}
