// Part of the backend stand-in (see Server): the account methods of wsf_users.asmx and WSF_Version.asmx
// (server-api.md §2). SMS check codes go to stdout (and Server.lastSmsCode) instead of a phone.
// Password tokens are kept as the app sends them and compared as sent; tokens sent under a userKey
// (getEnDesByKey) are brought back to the getEnDes form first. MACs are not checked (server-api.md §0.5).
package com.jallarix.server;

import com.jallarix.server.Store.Meter;
import com.jallarix.server.Store.User;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

final class Accounts {

    static final String USERS = "wsf_users.asmx";
    static final String VERSION = "WSF_Version.asmx";
    /** Result codes the app maps (OkHttpUtils.getresult, LoginActivity). */
    static final String NO_USER = "40001001", FROZEN = "40001002", WRONG_PASSWORD = "40001003", NAME_EXISTS = "107";

    private final Store store;
    private final Random random = new Random();

    private Accounts(Store store) {
        this.store = store;
    }

    static void addTo(Server server, Store store) {
        Accounts a = new Accounts(store);
        server.add(VERSION, "UpgradeAppVersionForApp", a::upgradeAppVersion);
        server.add(USERS, "AppCheckLogin", a::appCheckLogin);
        server.add(USERS, "SelectUserKeyForApp", a::selectUserKey);
        server.add(USERS, "GetQuickLoginPassWordForApp", a::getQuickLoginPassWord);
        server.add(USERS, "GetCheckWordForApp", a::getCheckWord);
        server.add(USERS, "SelectRegisteredInfoForApp", a::selectRegisteredInfo);
        server.add(USERS, "CheckUserNameExist", a::checkUserNameExist);
        server.add(USERS, "CheckIDCardExist", a::checkIDCardExist);
        server.add(USERS, "RegisteredForApp", a::registered);
        server.add(USERS, "GetCheckWordByFindPW", a::getCheckWordByFindPW);
        server.add(USERS, "FindPassWordForApp", a::findPassWord);
        server.add(USERS, "CheckAndUpdatePassWordForApp", a::checkAndUpdatePassWord);
        server.add(USERS, "GetUserInfoForApp", a::getUserInfo);
        server.add(USERS, "UpdateUserInfoApp", a::updateUserInfo);
        server.add(USERS, "GetCheckWordChangeMobileForApp", a::getCheckWordChangeMobile);
        server.add(USERS, "CancellationAccount", a::cancellationAccount);
    }

    /** "1" and the APK's url when a newer version than oldverCode exists. */
    private Reply upgradeAppVersion(Map<String, String> p) {
        int old;
        try {
            old = Integer.parseInt(p.getOrDefault("oldverCode", "").trim());
        } catch (NumberFormatException e) {
            old = 0;
        }
        if (!"AndroidApp".equals(p.get("systemName")) || store.appVersionCode <= old) {
            return new Reply("0");
        }
        return new Reply("1").add("url", store.appUrl).add("isMust", store.appIsMust);
    }

    private Reply appCheckLogin(Map<String, String> p) {
        User u = store.account(p.get("userName"));
        if (u == null) {
            return new Reply(NO_USER);
        }
        if (u.frozen) {
            return new Reply(FROZEN);
        }
        if (!u.password.equals(p.get("passWord"))) {
            return new Reply(WRONG_PASSWORD);
        }
        u.deviceId = p.getOrDefault("deviceId", "");
        return login(new Reply("0"), u);
    }

    /** The out-values of a login: the user, the customer's meter and the DES-encrypted userKey. */
    private Reply login(Reply r, User u) {
        Meter m = u.type.equals("1111") ? store.meterOf(u) : null;
        return r.add("userId", u.id).add("userType", u.type).add("meterId", m == null ? "" : m.id)
                .add("userKey", CnmCrypto.enDes(u.userKey)).add("gprsCode", m == null ? "" : m.gprsCode)
                .add("areaCode", m == null ? u.areaCode : m.areaCode).add("customerId", u.customerNo);
    }

    /** passWord, when sent, is the app's stored token before getEnDes. */
    private Reply selectUserKey(Map<String, String> p) {
        User u = store.user(p.get("userId"));
        if (u == null || !u.registered()) {
            return new Reply(NO_USER);
        }
        if (p.containsKey("passWord") && !CnmCrypto.enDes(p.get("passWord")).equals(u.password)) {
            return new Reply(WRONG_PASSWORD);
        }
        return new Reply("0").add("userKey", CnmCrypto.enDes(u.userKey));
    }

    /** SMS login: "0" with the code and the account for an app account's mobile, else "3". */
    private Reply getQuickLoginPassWord(Map<String, String> p) {
        String mobile = mobile(p.get("mobile"));
        User u = store.byPhone(mobile);
        if (u == null) {
            return new Reply("3").add("errMsg", "该手机号未注册");
        }
        if (u.frozen) {
            return new Reply(FROZEN).add("errMsg", "该用户已经冻结");
        }
        Reply r = new Reply("0").add("checkWord", sms(mobile));
        // passWord comes back as the app keeps it (SHARE_PASSWORD): the token before getEnDes.
        return login(r, u).add("passWord", CnmCrypto.dcDes(u.password)).add("errMsg", "");
    }

    /** Registration: a code for a customer who has opened a gas account (by ID card, else mobile) and has no app account. */
    private Reply getCheckWord(Map<String, String> p) {
        String mobile = mobile(p.get("mobile"));
        User u = store.unregistered(mobile, p.getOrDefault("idCard", ""));
        if (u == null) {
            return new Reply("3").add("errMsg", store.byPhone(mobile) != null ? "该手机号已注册" : "没有查到开户登记信息");
        }
        return new Reply("0").add("checkWord", sms(mobile)).add("userId", u.id);
    }

    /** The opened account's data for the registration form; mobile comes in plain text. */
    private Reply selectRegisteredInfo(Map<String, String> p) {
        User u = store.unregistered(p.getOrDefault("mobile", ""), p.getOrDefault("idCard", ""));
        if (u == null) {
            return new Reply(NO_USER);
        }
        String[] columns = {"DisplayName", "IDNum", "Telephone", "CellPhone", "AlarmColor", "RightColor"};
        String[] row = {u.get("DisplayName"), u.get("IDNumber"), u.get("Telephone"), u.get("CellPhone"),
                u.get("AlarmColor"), u.get("RightColor")};
        return new Reply("0").json("jsonList", Json.table(columns, rows(row)));
    }

    private Reply checkUserNameExist(Map<String, String> p) {
        return new Reply(store.account(p.get("userName")) != null ? NAME_EXISTS : "0");
    }

    private Reply checkIDCardExist(Map<String, String> p) {
        return new Reply(store.idCardTaken(p.getOrDefault("idCard", ""), null) ? "1" : "0");
    }

    /** Opens the app account of the customer the form names (IDNumber, else CellPhone); userId is the phone's last login, not used. */
    private Reply registered(Map<String, String> p) {
        Map<String, String> j = Json.object(p.get("jsonList"));
        User u = store.unregistered(j.getOrDefault("CellPhone", ""), j.getOrDefault("IDNumber", ""));
        if (u == null) {
            return new Reply(NO_USER);
        }
        String name = j.getOrDefault("UserName", "");
        if (name.isEmpty() || store.account(name) != null) {
            return new Reply(NAME_EXISTS);
        }
        update(u, j);
        u.password = p.getOrDefault("passWord", "");
        return new Reply("0");
    }

    private Reply getCheckWordByFindPW(Map<String, String> p) {
        String mobile = mobile(p.get("mobile"));
        User u = store.byPhone(mobile);
        if (u == null) {
            return new Reply("3").add("errMsg", "该手机号未注册");
        }
        return new Reply("0").add("checkWord", sms(mobile)).add("userId", u.id);
    }

    /** phoneNum in plain text; passwordNew is kept as sent. */
    private Reply findPassWord(Map<String, String> p) {
        User u = store.byPhone(p.getOrDefault("phoneNum", ""));
        if (u == null) {
            return new Reply("3").add("errMsg", "该手机号未注册");
        }
        u.password = p.getOrDefault("passwordNew", "");
        return new Reply("0").add("userId", u.id).add("errMsg", "");
    }

    /** Both passwords come as getEnDesByKey(token, userKey). */
    private Reply checkAndUpdatePassWord(Map<String, String> p) {
        User u = store.user(p.get("userId"));
        if (u == null || !u.registered()) {
            return new Reply("-1");
        }
        if (!byKey(p.get("passwordOld"), u).equals(u.password)) {
            return new Reply("-3");
        }
        u.password = byKey(p.get("passwordNew"), u);
        return new Reply("0");
    }

    /** passWord = getEnDes(the app's stored token), i.e. the login token. */
    private Reply getUserInfo(Map<String, String> p) {
        User u = store.user(p.get("userId"));
        if (u == null || !u.registered()) {
            return new Reply(NO_USER);
        }
        if (!u.password.equals(p.get("passWord"))) {
            return new Reply(WRONG_PASSWORD);
        }
        String[] row = new String[Store.PROFILE.length];
        for (int k = 0; k < row.length; k++) {
            row[k] = u.get(Store.PROFILE[k]);
        }
        return new Reply("0").json("jsonList", Json.table(Store.PROFILE, rows(row)));
    }

    /** passWord = getEnDesByKey(the app's stored token, userKey). */
    private Reply updateUserInfo(Map<String, String> p) {
        User u = store.user(p.get("userId"));
        if (u == null || !u.registered()) {
            return new Reply(NO_USER);
        }
        if (!byKey(p.get("passWord"), u).equals(u.password)) {
            return new Reply(WRONG_PASSWORD);
        }
        Map<String, String> j = Json.object(p.get("jsonList"));
        User other = store.account(j.get("UserName"));
        if (other != null && other != u) {
            return new Reply(NAME_EXISTS);
        }
        update(u, j);
        return new Reply("0");
    }

    /** A code for a new mobile that no app account uses. */
    private Reply getCheckWordChangeMobile(Map<String, String> p) {
        String mobile = mobile(p.get("mobile"));
        if (store.account(mobile) != null) {
            return new Reply("3").add("errMsg", "该手机号已被使用");
        }
        return new Reply("0").add("checkWord", sms(mobile));
    }

    /** Closes the app account; a customer's gas account stays and may register again. */
    private Reply cancellationAccount(Map<String, String> p) {
        User u = store.user(p.get("userId"));
        if (u == null || !u.registered()) {
            return new Reply(NO_USER);
        }
        u.password = "";
        u.info.put("UserName", "");
        return new Reply("0");
    }

    private static void update(User u, Map<String, String> j) {
        for (String c : Store.PROFILE) {
            if (j.containsKey(c)) {
                u.info.put(c, j.get(c));
            }
        }
    }

    /** A token sent under the user's key, in the form the store keeps (getEnDes). */
    private static String byKey(String token, User u) {
        return CnmCrypto.enDes(CnmCrypto.dcDesByKey(token, u.userKey));
    }

    /** The app sends a mobile as getEnDes("0" + mobile). */
    private static String mobile(String sent) {
        String m = CnmCrypto.dcDes(sent);
        return m.startsWith("0") ? m.substring(1) : m;
    }

    /** Sends an SMS check code (to the log) and returns it DES-encrypted, as the app decrypts it with getDcDes. */
    private String sms(String mobile) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        System.out.println("SMS to " + mobile + ": check code " + code);
        store.smsSent.put(mobile, code);
        return CnmCrypto.enDes(code);
    }

    private static List<String[]> rows(String[] row) {
        List<String[]> rows = new ArrayList<>();
        rows.add(row);
        return rows;
    }
}
