// Stands in for the operator's web API (sign-in by OTP and the billing wallet) that the app reaches
// through com.quariria.app.utils.ApiClient at the URLs in com.quariria.app.utils.AppConfig. It is
// not that service: it keeps a little state of its own on this machine and answers with the JSON
// keys the app's screens read. Written from those callers (SignupActivity, HomeScreenActivity,
// MyWalletActivity, PlanActivity, PlansViewAdapter, SettingsActivity, TransactionHistoryAdapter).
// It answers unpaid by default: every balance is 0, and no voucher is valid, until a test's own
// Java call sets one (setBalance, addVoucher).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class OperatorApiStandIn {

    private static final String SUCCESS = "success";
    private static final String FAILURE = "failure";

    private final HttpServer server;
    private final Random random = new Random();

    // All state below is touched only from the server's single dispatcher thread or from
    // synchronized test hooks.
    private final Map<String, String> otps = new HashMap<>();            // number -> last OTP sent
    private final Map<String, String> passwords = new HashMap<>();       // subscriber -> password
    private final Map<String, BigDecimal> wallet = new HashMap<>();      // subscriber -> wallet balance
    private final Map<String, BigDecimal> callCredit = new HashMap<>();  // subscriber -> calling balance
    private final Map<String, BigDecimal> vouchers = new HashMap<>();    // valid PIN -> amount (single use)
    private final Map<String, List<JSONObject>> transactions = new HashMap<>();
    private final Map<String, String[]> plans = new LinkedHashMap<>();  // PlanId -> name, description, amount, duration
    private int transactionCount;

    /** Starts on 127.0.0.1 at the given port; 0 picks a free one (see {@link #getPort()}). */
    public OperatorApiStandIn(int port) throws IOException {
        // ServiceDuration is a number of days (or "n/a"): the plan dialog adds " Days" itself.
        plans.put("1", new String[]{"Pay as You Go", "Top up your calling balance by any amount", "5,10,20", "n/a"});
        plans.put("2", new String[]{"Monthly Pack", "Calls to any number for a month", "10", "30"});
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** http://127.0.0.1:port, the part that replaces the scheme and host of the app's URLs. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Points every operator URL in com.quariria.app.utils.AppConfig at this stand-in: the scheme
     * and host(+port) are replaced, the path and query (with their placeholders) are kept. Empty
     * URLs stay empty.
     */
    public void pointAppAt() {
        pointAppAt(getBaseUrl());
    }

    public static void pointAppAt(String base) {
        com.quariria.app.utils.AppConfig.walletBalanceUrl = rebase(com.quariria.app.utils.AppConfig.walletBalanceUrl, base);
        com.quariria.app.utils.AppConfig.balanceQueryUrl = rebase(com.quariria.app.utils.AppConfig.balanceQueryUrl, base);
        com.quariria.app.utils.AppConfig.addFundByPinUrl = rebase(com.quariria.app.utils.AppConfig.addFundByPinUrl, base);
        com.quariria.app.utils.AppConfig.rechargePlanUrl = rebase(com.quariria.app.utils.AppConfig.rechargePlanUrl, base);
        com.quariria.app.utils.AppConfig.rechargeTopupUrl = rebase(com.quariria.app.utils.AppConfig.rechargeTopupUrl, base);
        com.quariria.app.utils.AppConfig.walletTransactionsUrl = rebase(com.quariria.app.utils.AppConfig.walletTransactionsUrl, base);
        com.quariria.app.utils.AppConfig.callRateUrl = rebase(com.quariria.app.utils.AppConfig.callRateUrl, base);
        com.quariria.app.utils.AppConfig.callRateWithPasswordUrl = rebase(com.quariria.app.utils.AppConfig.callRateWithPasswordUrl, base);
        com.quariria.app.utils.AppConfig.generateOtpUrl = rebase(com.quariria.app.utils.AppConfig.generateOtpUrl, base);
        com.quariria.app.utils.AppConfig.newUserCreationUrl = rebase(com.quariria.app.utils.AppConfig.newUserCreationUrl, base);
        com.quariria.app.utils.AppConfig.otpValidationUrl = rebase(com.quariria.app.utils.AppConfig.otpValidationUrl, base);
        com.quariria.app.utils.AppConfig.viewPlansUrl = rebase(com.quariria.app.utils.AppConfig.viewPlansUrl, base);
        com.quariria.app.utils.AppConfig.setLanguageUrl = rebase(com.quariria.app.utils.AppConfig.setLanguageUrl, base);
        com.quariria.app.utils.AppConfig.webRegistrationUrl = rebase(com.quariria.app.utils.AppConfig.webRegistrationUrl, base);
        com.quariria.app.utils.AppConfig.planDetailsUrl = rebase(com.quariria.app.utils.AppConfig.planDetailsUrl, base);
        com.quariria.app.utils.AppConfig.createUserUrl = rebase(com.quariria.app.utils.AppConfig.createUserUrl, base);
        com.quariria.app.utils.AppConfig.directGoEnableUrl = rebase(com.quariria.app.utils.AppConfig.directGoEnableUrl, base);
    }

    private static String rebase(String url, String base) {
        return url == null || url.isEmpty() ? url : url.replaceFirst("^[A-Za-z][A-Za-z0-9+.-]*://[^/?#]*", base);
    }

    // ---- test hooks (numbers may be given with or without "+") ----

    /** The last OTP sent to this number, or null. */
    public synchronized String getOtp(String number) {
        return otps.get(id(number));
    }

    /** Registers an existing user, so sign-up sees the number as known. */
    public synchronized void addUser(String number, String password) {
        passwords.put(id(number), password);
    }

    /** Sets the wallet balance (ViewWalletBalance; vouchers add to it, plans and top-ups take from it). */
    public synchronized void setBalance(String number, String amount) {
        wallet.put(id(number), new BigDecimal(amount));
    }

    public synchronized String getBalance(String number) {
        return money(wallet.get(id(number)));
    }

    /** Sets the calling balance (GetBalJSON, shown on the dial pad; Pay as You Go top-ups add to it). */
    public synchronized void setCallBalance(String number, String amount) {
        callCredit.put(id(number), new BigDecimal(amount));
    }

    public synchronized String getCallBalance(String number) {
        return money(callCredit.get(id(number)));
    }

    /** Makes a voucher PIN valid once, worth the given amount. */
    public synchronized void addVoucher(String pin, String amount) {
        vouchers.put(pin, new BigDecimal(amount));
    }

    public static void main(String[] args) throws IOException {
        OperatorApiStandIn api = new OperatorApiStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Operator API stand-in listening on " + api.getBaseUrl());
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        JSONObject answer;
        int status = 200;
        try {
            Map<String, String> q = parseQuery(ex.getRequestURI().getRawQuery());
            String body;
            try (InputStream in = ex.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
            }
            // POST bodies are flat JSON objects; their fields are read like query fields.
            if (body.startsWith("{")) {
                JSONObject json = new JSONObject(body);
                for (java.util.Iterator<String> it = json.keys(); it.hasNext(); ) {
                    String k = it.next();
                    q.put(k, json.optString(k));
                }
            }
            synchronized (this) {
                answer = route(ex.getRequestURI().getPath(), q);
            }
            if (answer == null) {
                status = 404;
                answer = new JSONObject().put("Status", FAILURE).put("Message", "Unknown request");
            }
        } catch (Exception e) {
            status = 500;
            answer = new JSONObject();
            try {
                answer.put("Status", FAILURE).put("Message", String.valueOf(e));
            } catch (Exception ignored) {
            }
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Matches on the path of each AppConfig URL (case-insensitive). */
    private JSONObject route(String path, Map<String, String> q) throws Exception {
        switch (path.toLowerCase(Locale.ROOT)) {
            case "/dialerotp/generateotp":                 // generateOtpUrl
                return generateOtp(q.get("msisdn"));
            case "/dialerotp/otpvalidation":               // otpValidationUrl (existing user)
                return checkOtp(q.get("msisdn"), q.get("otp"), false);
            case "/dialerotp/newusercreation":             // newUserCreationUrl (new user)
                return checkOtp(q.get("msisdn"), q.get("otp"), true);
            case "/nexgeapi/getbaljson":                   // balanceQueryUrl (dial pad)
                return new JSONObject().put("Status", SUCCESS).put("Balance", money(callCredit.get(id(q.get("user")))));
            case "/dialer/viewwalletbalance":              // walletBalanceUrl
                return walletBalance(q);
            case "/walletapi/addfundbypin":                // addFundByPinUrl
                return voucher(q);
            case "/recharge/viewplans":                    // viewPlansUrl
                return planList();
            case "/recharge/plantnc":                      // planDetailsUrl
                return planTerms(q.get("planId"));
            case "/recharge/plan":                         // rechargePlanUrl
                return buyPlan(q);
            case "/recharge/topup":                        // rechargeTopupUrl
                return topUp(q);
            case "/recharge/enableuserdirectgopayg":       // directGoEnableUrl
                return autoRenewSwitch(q.get("directgo"));
            case "/nexgapi/setivr":                        // setLanguageUrl
                return setLanguage(q);
            case "/dialer/viewwallettransactiondetails":   // walletTransactionsUrl
                return transactionList(q);
            default:
                return null;
        }
    }

    // ---- sign-in ----

    private JSONObject generateOtp(String number) throws Exception {
        String sub = id(number);
        if (sub.isEmpty() || !sub.matches("\\d+"))
            return signIn(FAILURE, "Invalid mobile number");
        String otp = String.format(Locale.US, "%06d", random.nextInt(1000000));
        otps.put(sub, otp);
        if (passwords.containsKey(sub))
            return signIn(SUCCESS, sub + " exists as ANI Number, OTP sent");
        return signIn(SUCCESS, "OTP sent to " + sub);
    }

    /** Checks the OTP; for a new user it also creates the account. Answers the credentials. */
    private JSONObject checkOtp(String number, String otp, boolean create) throws Exception {
        String sub = id(number);
        String sent = otps.get(sub);
        if (sent == null || !sent.equals(otp))
            return signIn(FAILURE, "Invalid OTP");
        if (create && passwords.containsKey(sub))
            return signIn(FAILURE, sub + " exists as ANI Number");
        if (!create && !passwords.containsKey(sub))
            return signIn(FAILURE, "User does not exist");
        otps.remove(sub);
        if (create)
            passwords.put(sub, Long.toString(Math.abs(random.nextLong()), 36));
        return signIn(SUCCESS, create ? "User created" : "OTP verified")
                .put("subscriberId", sub).put("password", passwords.get(sub));
    }

    private static JSONObject signIn(String status, String message) throws Exception {
        return new JSONObject().put("status", status).put("message", message);
    }

    /** A known subscriber must give its password; one never signed up is refused. */
    private boolean authorised(String sub, String password) {
        String known = passwords.get(sub);
        return known != null && known.equals(password);
    }

    // ---- wallet ----

    private JSONObject walletBalance(Map<String, String> q) throws Exception {
        String sub = id(q.get("Subscriber"));
        if (!authorised(sub, q.get("Password")))
            return new JSONObject().put("Status", FAILURE).put("Balance", "0").put("Message", "Invalid credentials");
        return new JSONObject().put("Status", SUCCESS).put("Balance", money(wallet.get(sub)));
    }

    private JSONObject voucher(Map<String, String> q) throws Exception {
        String sub = id(q.get("Subscriber"));
        String pin = q.get("Pin");
        if (!authorised(sub, q.get("Password")))
            return result(FAILURE, "Invalid credentials");
        BigDecimal amount = pin == null ? null : vouchers.remove(pin);
        if (amount == null) {
            record(sub, "Credit", "Voucher recharge", BigDecimal.ZERO, "Invalid voucher", FAILURE);
            return result(FAILURE, "Invalid voucher");
        }
        wallet.put(sub, balance(wallet, sub).add(amount));
        record(sub, "Credit", "Voucher recharge", amount, "Voucher " + pin, SUCCESS);
        return result(SUCCESS, "Voucher recharged with " + money(amount) + " $");
    }

    private JSONObject planList() throws Exception {
        JSONArray list = new JSONArray();
        for (Map.Entry<String, String[]> p : plans.entrySet()) {
            String[] v = p.getValue();
            list.put(new JSONObject().put("PlanId", p.getKey()).put("PackageName", v[0]).put("Description", v[1])
                    .put("Amount", v[2]).put("ServiceDuration", v[3]));
        }
        return new JSONObject().put("Status", SUCCESS).put("PlanList", list);
    }

    private JSONObject planTerms(String planId) throws Exception {
        String[] p = planId == null ? null : plans.get(planId);
        if (p == null)
            return new JSONObject().put("Status", FAILURE).put("TermsAndConditions", "");
        return new JSONObject().put("Status", SUCCESS).put("TermsAndConditions",
                p[0] + ": " + p[1] + ". Valid for " + p[3] + " days. The price is taken from your wallet balance.");
    }

    private JSONObject buyPlan(Map<String, String> q) throws Exception {
        String sub = id(q.get("Subscriber"));
        if (!authorised(sub, q.get("Password")))
            return result(FAILURE, "Invalid credentials");
        String[] p = q.get("PlanId") == null ? null : plans.get(q.get("PlanId"));
        if (p == null || p[2].contains(","))
            return result(FAILURE, "Invalid plan");
        BigDecimal price = new BigDecimal(p[2]);
        if (balance(wallet, sub).compareTo(price) < 0) {
            record(sub, "Debit", p[0], price, "Insufficient balance", FAILURE);
            return result(FAILURE, "Insufficient balance");
        }
        wallet.put(sub, balance(wallet, sub).subtract(price));
        record(sub, "Debit", p[0], price, "Plan purchase", SUCCESS);
        return result(SUCCESS, p[0] + " activated");
    }

    /** Pay as You Go: moves the amount from the wallet to the calling balance. */
    private JSONObject topUp(Map<String, String> q) throws Exception {
        String sub = id(q.get("Subscriber"));
        if (!authorised(sub, q.get("Password")))
            return result(FAILURE, "Invalid credentials");
        BigDecimal amount;
        try {
            amount = new BigDecimal(q.get("Amount").replace("$", "").trim());
        } catch (Exception e) {
            return result(FAILURE, "Invalid amount");
        }
        if (amount.signum() <= 0)
            return result(FAILURE, "Invalid amount");
        if (balance(wallet, sub).compareTo(amount) < 0) {
            record(sub, "Debit", "Pay as You Go", amount, "Insufficient balance", FAILURE);
            return result(FAILURE, "Insufficient balance");
        }
        wallet.put(sub, balance(wallet, sub).subtract(amount));
        callCredit.put(sub, balance(callCredit, sub).add(amount));
        record(sub, "Debit", "Pay as You Go", amount, "Top-up", SUCCESS);
        return result(SUCCESS, "Recharged " + money(amount) + " $");
    }

    private JSONObject autoRenewSwitch(String choice) throws Exception {
        if ("yes".equalsIgnoreCase(choice))
            return result(SUCCESS, "Auto renewal enabled");
        if ("no".equalsIgnoreCase(choice))
            return result(SUCCESS, "Auto renewal disabled");
        return result(FAILURE, "Invalid selection");
    }

    private JSONObject setLanguage(Map<String, String> q) throws Exception {
        String sub = id(q.get("user"));
        String language = q.get("myPreferredLanguage");
        if (!authorised(sub, q.get("password")))
            return new JSONObject().put("statusCode", "401").put("status", FAILURE).put("message", "Invalid credentials");
        if (language == null || language.isEmpty())
            return new JSONObject().put("statusCode", "400").put("status", FAILURE).put("message", "Invalid language");
        return new JSONObject().put("statusCode", "200").put("status", SUCCESS)
                .put("message", "Preferred language set to " + language);
    }

    /** Keys match the getters of com.quariria.app.model.Transaction. */
    private JSONObject transactionList(Map<String, String> q) throws Exception {
        String sub = id(q.containsKey("Subscriber") ? q.get("Subscriber") : q.get("subscriber"));
        if (!authorised(sub, q.containsKey("Password") ? q.get("Password") : q.get("password")))
            return result(FAILURE, "Invalid credentials");
        JSONArray list = new JSONArray();
        for (JSONObject t : transactions.getOrDefault(sub, new ArrayList<>()))
            list.put(t);
        return result(SUCCESS, list.length() + " transactions").put("TransactionList", list);
    }

    private void record(String sub, String type, String description, BigDecimal amount, String reason, String status)
            throws Exception {
        SimpleDateFormat date = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.US);
        transactions.computeIfAbsent(sub, k -> new ArrayList<>()).add(new JSONObject()
                .put("TransactionId", "TX" + (++transactionCount)).put("TransactionType", type)
                .put("Description", description).put("Amount", money(amount)).put("Reason", reason)
                .put("Status", status).put("Date", date.format(new Date())));
    }

    private static JSONObject result(String status, String message) throws Exception {
        return new JSONObject().put("Status", status).put("Message", message);
    }

    // ---- helpers ----

    private static BigDecimal balance(Map<String, BigDecimal> accounts, String sub) {
        BigDecimal b = accounts.get(sub);
        return b == null ? BigDecimal.ZERO : b;
    }

    private static String money(BigDecimal amount) {
        return (amount == null ? BigDecimal.ZERO : amount).setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
    }

    /** The subscriber id: the number without "+" (the app strips it before sending). */
    private static String id(String number) {
        return number == null ? "" : number.replace("+", "").trim();
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw == null)
            return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return q;
    }
}
