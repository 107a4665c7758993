package com.oblario.coin.cn.main.ingot;

import com.oblario.coin.cn.common.http.api.bean.DepositWalletBean;

public final class IngotHolder {
    private DepositWalletBean.IncentivesBean incentives;

    /**
     * May return null; requestWithdraw then does nothing.
     */
    public final DepositWalletBean.IncentivesBean getIncentives() {
        return this.incentives;
    }
}
