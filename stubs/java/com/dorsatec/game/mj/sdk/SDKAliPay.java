// Billing stand-in for the Alipay channel (not rebuilt here): answers unpaid, see SDKPayStandIn.
package com.dorsatec.game.mj.sdk;

public class SDKAliPay extends SDKPayStandIn {
}
