/*
 * Holds app-wide settings as public static fields: endpoint URL templates, storage folder paths,
 * pieces of map links, WebRTC server addresses, codec names and intent keys. None of the fields is
 * final, so any code can reassign one at run time and every later reader sees the new value.
 * Nothing in this class changes them after the class is loaded.
 */
package com.quariria.app.utils;

public class AppConfig {

    /**
     * The l suffix makes the literal a long, so the interval starts at 1 millisecond.
     */
    public static long pollIntervalMs = 1l;
    public static int retryCount = 1;

    // API Endpoints
    public static String walletBalanceUrl = "https://portal.example/dialer/ViewWalletBalance";
    public static String balanceQueryUrl = "https://backend.example/NexgeApi/GetBalJSON?&user=mySubsribeId&opcode=220518";
    public static String addFundByPinUrl = "https://portal.example/WalletApi/AddFundByPin";
    public static String rechargePlanUrl = "https://portal.example/recharge/plan";
    public static String rechargeTopupUrl = "https://portal.example/recharge/topup";
    public static String rechargeBaseUrl = "";
    public static String paymentBaseUrl = "";
    public static String paymentReturnUrl = "";
    public static String walletTransactionsUrl = "https://portal.example/dialer/ViewWalletTransactionDetails";
    public static String walletStatusUrl = "";
    public static String callRateUrl = "http://ratetest.example/Go4SipApi/GetCallRate?OpCode=220518&SubscriberId=subID&CountryCode=countryCode";
    public static String callRateWithPasswordUrl = "https://portal.example/dialer/GetRateWithPassword?OpCode=220518&SubscriberId=mySubsribeId&Destination=dstn&Password=pwd";
    public static String paypalClientIdUrl = "";
    public static String otpBaseUrl = "";
    /**
     * Query values such as mobileNumber and otpValue are literal words, and nothing in this class
     * fills them in, so a request built from the string unchanged carries those words.
     */
    public static String generateOtpUrl = "https://backend.example/dialerOTP/GenerateOTP?actionId=sendOTP&msisdn=mobileNumber&opcode=220518";
    public static String newUserCreationUrl = "https://backend.example/dialerOTP/NewUserCreation?actionId=userSignUp&msisdn=mobileNumber&otp=otpValue&firstName=&middleName=&lastName=&opcode=220518&Ejabardstatus=false";
    public static String otpValidationUrl = "https://backend.example/dialerOTP/OTPValidation?actionId=getUserCredentials&msisdn=mobileNumber&otp=otpValue&opcode=220518";
    public static String viewPlansUrl = "https://portal.example/recharge/viewplans?subscriber=subID";
    public static String setLanguageUrl = "https://backend.example/NexgApi/setIvr?actionId=setPreferredLanguage&myPreferredLanguage=usrlng&user=subid&password=pwd&opcode=220518";

    public static String webRegistrationUrl = "https://portal.example/dialer/WebRegistration?Mobile=mobileNumber&DialCode=countryCode&CountryId=ctyID&Password=pwd&OpCode=220518";
    public static String websiteUrl = "http://brandsite.example";
    public static String planDetailsUrl = "https://portal.example/recharge/plantnc?planId=pID";
    public static String createUserUrl = "https://203.0.113.10/api/createuser";

    public static String directGoEnableUrl = "https://portal.example/recharge/enableuserdirectgopayg?subscriber=subId&directgo=userSelection";
    // Storage directories
    public static String rootFolder = "/QuariRia/";
    public static String imagesFolder = "/QuariRia/images/";
    public static String videosFolder = "/QuariRia/videos/";
    public static String filesFolder = "/QuariRia/files/";
    public static String audiosFolder = "/QuariRia/audios/";
    public static String cacheFolder = "/VoxVallyCa/";

    // Google Maps integration constants
    public static String staticMapPrefix = "http://maps.google.com/maps/api/staticmap?center=";
    public static String staticMapSuffix = "&zoom=15&size=600x600&sensor=false";
    /**
     * A directions link is this prefix, the start point, directionsDestinationParam, then the end
     * point. mapsDestinationPrefix gives a link with only an end point.
     */
    public static String mapsDirectionsPrefix = "http://maps.google.com/maps?saddr=";
    public static String directionsDestinationParam = "&daddr=";
    public static String mapsDestinationPrefix = "http://maps.google.com/maps?daddr=";
    /**
     * These are the package and activity names of the Maps app, which can be used to aim an
     * explicit intent at it.
     */
    public static String mapsPackage = "com.google.android.apps.maps";
    public static String mapsActivity = "com.google.android.maps.MapsActivity";

    // Legal URLs
    public static String privacyPolicyUrl = "https://www.example.com/privacy";
    public static String termsUrl = "https://www.example.com/legal";
    public static String appName = "SampleTalk";

    // WebRTC related
    public static String stunServer = "stun:stun.l.google.com:19302";
    public static String turnServer = "turn:numb.viagenie.ca";
    public static String supportEmail = "turn-user@example.com";
    public static String turnUsername = "TURN_CREDENTIAL_PLACEHOLDER";

    // Codec names
    public static String audioCodecIsac = "ISAC";
    public static String audioCodecOpus = "OPUS";
    public static String videoCodecVp8 = "VP8";
    public static String videoCodecH264 = "H264";

    // Messaging / SMS related
    public static String smsMimeType = "vnd.android-dir/mms-sms";
    public static String smsBodyExtra = "sms_body";

    // Play Store and payment identifiers
    public static String playStoreUrl = "https://play.google.com/store/apps/details?id=com.quariria.app&hl=en";
    public static String paymentRequestCodeKey = "REQUEST_CODE_PAYMENT";
}
