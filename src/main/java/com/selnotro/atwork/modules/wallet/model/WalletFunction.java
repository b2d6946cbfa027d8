/*
 * Describes one entry in the wallet function list, built by chaining create with the setters, each
 * of which returns this. MyWalletFunctionAdapter reads mIconId for the row image and titleResId as
 * a string resource id.
 */
package com.selnotro.atwork.modules.wallet.model;

public class WalletFunction {

    public WalletFunctionType type;

    public int mIconId;

    public int titleResId;

    public static WalletFunction create() {
        return new WalletFunction();
    }

    public WalletFunction setType(WalletFunctionType type) {
        this.type = type;
        return this;
    }

    public WalletFunction setIconId(int iconId) {
        this.mIconId = iconId;
        return this;
    }

    public WalletFunction setTitleResId(int titleResId) {
        this.titleResId = titleResId;
        return this;
    }

}
