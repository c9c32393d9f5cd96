package com.example.config;

/**
 * Payment and balance URLs, delivered by the server for the brand pin after login.
 */
public class UrlConfig {
    public static String balanceTransferUrl = "";
    public static String voucherRechargeUrl = "";
    public static String paypalVerifyUrl = "";
    public static String paypalClientIdUrl = "";
    public static String packagesUrl = "";
    public static String myPackagesUrl = "";
    public static String subscribePackageUrl = "";
    public static String balanceUrl = "";
    public static String callRatesUrl = "";
    public static String transactionHistoryUrl = "";
}
