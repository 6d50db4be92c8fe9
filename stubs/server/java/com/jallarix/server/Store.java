// Part of the backend stand-in (see Server): the server's database, as plain objects seeded at start; writes last
// as long as the process. Seeded app accounts (password 123456 for each): zhangsan (1111 customer, meter 10001),
// wangwu (1111, frozen), weihu (2222 maintenance), caozuo (3333 operator); customer 1002 李四 (13800000002,
// ID 110101199202022345) has opened a gas account but has no app account yet, for registration.
package com.jallarix.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class Store {

    /** The user columns the app reads and writes (MyAccountinfo2, the jsonList of RegisteredForApp/UpdateUserInfoApp). */
    static final String[] PROFILE = {"UserName", "Sex", "IDNumber", "ProvinceCode", "CityCode", "BirthDay", "EntryDay",
            "Email", "Telephone", "CellPhone", "Fax", "Post", "Address", "MapLevel", "DisplayName", "AlarmColor",
            "RightColor", "IsAlarm"};

    static final class User {
        final String id;
        final String type;
        final String userKey;
        final String customerNo;
        final String areaCode;
        final Map<String, String> info = new LinkedHashMap<>();
        /** What the app sent as the password token, getEnDes(encryptDES(pw, key)); "" = no app account. */
        String password = "";
        boolean frozen;
        String deviceId = "";

        User(String id, String type, String customerNo, String areaCode) {
            this.id = id;
            this.type = type;
            this.customerNo = customerNo;
            this.areaCode = areaCode;
            this.userKey = String.format("%016X", new Random(Long.parseLong(id)).nextLong());
        }

        boolean registered() {
            return !password.isEmpty();
        }

        String get(String column) {
            return info.getOrDefault(column, "");
        }
    }

    static final class Area {
        final String code, name, phone, chief;

        Area(String code, String name, String phone, String chief) {
            this.code = code;
            this.name = name;
            this.phone = phone;
            this.chief = chief;
        }
    }

    static final class Gprs {
        final String code, name, areaCode;

        Gprs(String code, String name, String areaCode) {
            this.code = code;
            this.name = name;
            this.areaCode = areaCode;
        }
    }

    static final class Meter {
        final String id, name, areaCode, gprsCode, userId;

        Meter(String id, String name, String areaCode, String gprsCode, String userId) {
            this.id = id;
            this.name = name;
            this.areaCode = areaCode;
            this.gprsCode = gprsCode;
            this.userId = userId;
        }
    }

    final List<User> users = new ArrayList<>();
    final List<Area> areas = new ArrayList<>();
    final List<Gprs> gprs = new ArrayList<>();
    final List<Meter> meters = new ArrayList<>();
    /** The last SMS check code sent to each mobile (Server.lastSmsCode). */
    final Map<String, String> smsSent = new HashMap<>();
    /** The newest app release (UpgradeAppVersionForApp). */
    int appVersionCode = 1;
    String appUrl = "";
    String appIsMust = "False";

    Store() {
        areas.add(new Area("1001", "新城区", "02988880001", "张工"));
        areas.add(new Area("1002", "老城区", "02988880002", "李工"));
        gprs.add(new Gprs("20001", "新城区1号集中器", "1001"));
        gprs.add(new Gprs("20002", "老城区1号集中器", "1002"));
        meters.add(new Meter("10001", "张三家燃气表", "1001", "20001", "1001"));
        meters.add(new Meter("10002", "李四家燃气表", "1001", "20001", "1002"));
        meters.add(new Meter("10003", "王五家燃气表", "1002", "20002", "1003"));
        user("1001", "1111", "C0001", "1001", "zhangsan", "123456", "张三", "13800000001", "110101199001011234");
        user("1002", "1111", "C0002", "1001", "", "", "李四", "13800000002", "110101199202022345");
        user("1003", "1111", "C0003", "1002", "wangwu", "123456", "王五", "13800000003", "110101198803033456").frozen = true;
        user("2001", "2222", "", "1001", "weihu", "123456", "维护员", "13900000001", "110101198504045678");
        user("3001", "3333", "", "1001", "caozuo", "123456", "操作员", "13700000001", "110101198705056789");
    }

    private User user(String id, String type, String customerNo, String area, String name, String pw, String display,
            String mobile, String idNumber) {
        User u = new User(id, type, customerNo, area);
        for (String c : PROFILE) {
            u.info.put(c, "");
        }
        u.info.put("UserName", name);
        u.info.put("DisplayName", display);
        u.info.put("CellPhone", mobile);
        u.info.put("IDNumber", idNumber);
        u.info.put("Sex", "男");
        u.info.put("MapLevel", "13");
        u.info.put("AlarmColor", "5");
        u.info.put("RightColor", "2");
        u.info.put("IsAlarm", "3");
        u.password = pw.isEmpty() ? "" : CnmCrypto.enDes(appDes(pw, "YOUR_KEY"));
        users.add(u);
        return u;
    }

    /** As the app's Utils.encryptDES: DES/CBC/PKCS5, IV = key, uppercase hex; seeds the token its login sends. */
    private static String appDes(String text, String key) {
        try {
            byte[] k = key.getBytes(StandardCharsets.UTF_8);
            Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "DES"), new IvParameterSpec(k));
            StringBuilder s = new StringBuilder();
            for (byte b : c.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                s.append(String.format("%02X", b & 0xFF));
            }
            return s.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    User user(String id) {
        for (User u : users) {
            if (u.id.equals(id)) {
                return u;
            }
        }
        return null;
    }

    /** The app account whose user name or mobile is name. */
    User account(String name) {
        for (User u : users) {
            if (u.registered() && name != null && !name.isEmpty()
                    && (name.equalsIgnoreCase(u.get("UserName")) || name.equals(u.get("CellPhone")))) {
                return u;
            }
        }
        return null;
    }

    /** The app account with this mobile. */
    User byPhone(String mobile) {
        for (User u : users) {
            if (u.registered() && !mobile.isEmpty() && mobile.equals(u.get("CellPhone"))) {
                return u;
            }
        }
        return null;
    }

    /** A customer with no app account yet, by ID card if one is given and matches, else by mobile. */
    User unregistered(String mobile, String idCard) {
        for (int pass = 0; pass < 2; pass++) {
            String v = pass == 0 ? idCard : mobile;
            for (User u : users) {
                if (!u.registered() && u.type.equals("1111") && v != null && !v.isEmpty()
                        && v.equals(u.get(pass == 0 ? "IDNumber" : "CellPhone"))) {
                    return u;
                }
            }
        }
        return null;
    }

    /** Whether an app account other than self holds this ID card number. */
    boolean idCardTaken(String idCard, User self) {
        for (User u : users) {
            if (u != self && u.registered() && idCard.equals(u.get("IDNumber"))) {
                return true;
            }
        }
        return false;
    }

    Meter meterOf(User u) {
        for (Meter m : meters) {
            if (m.userId.equals(u.id)) {
                return m;
            }
        }
        return null;
    }
}
