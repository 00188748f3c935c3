// Billing stand-in for the ZhangPay channel (not rebuilt here): answers unpaid, see SDKPayStandIn.
package com.dorsatec.game.mj.sdk;

public class SDKZhangPay extends SDKPayStandIn {
}
