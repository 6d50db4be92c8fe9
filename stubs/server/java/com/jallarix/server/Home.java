// Part of the backend stand-in (see Server): the home screen, map and look-up methods
// (server-api.md §2): WSF_Tabs.asmx menus (the tabs JumpUtil routes, by user type; the top row is the user's
// most clicked tabs, counted by AddAppClickFrequencyForApp), WSC_Other.asmx messages, the map and "my meters", the
// dynamic meter password, and the filter dialogs' look-ups (areas, collectors, meters, customers, organisations, card
// numbers), all from Store and History for the meters the user sees. SMS codes and dynamic passwords go to stdout (the
// codes also to Store.smsSent, as Accounts' do).
package com.jallarix.server;

import com.jallarix.server.History.Event;
import com.jallarix.server.History.Info;
import com.jallarix.server.History.Reading;
import com.jallarix.server.MeterData.Table;
import com.jallarix.server.Store.Meter;
import com.jallarix.server.Store.User;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

final class Home {

    static final String TABS = "WSF_Tabs.asmx", OTHER = "WSC_Other.asmx", METER = "wsg_meter.asmx",
            AREA = "wsg_area.asmx", GPRS = "wsg_gprs.asmx", USERS = "wsf_users.asmx", ORG = "WSB_Org.asmx";
    /** The menu: tab id, name, parent (none: a header), user types by their first digit; JumpUtil routes each item. */
    private static final String[][] MENU = {
            {"500000", "充值缴费", "", "13"}, {"500010", "IC卡充值", "500000", "13"}, {"500020", "远传充值", "500000", "13"},
            {"500030", "缴费", "500000", "13"}, {"13131", "充值记录", "500000", "13"},
            {"501000", "收费报表", "", "13"}, {"501010", "收费明细报表", "501000", "13"}, {"501020", "交易记录", "501000", "13"},
            {"501030", "收费日报表", "501000", "13"}, {"501040", "收费月报表", "501000", "13"},
            {"501050", "收费年报表", "501000", "13"},
            {"502000", "远传报表", "", "123"}, {"502010", "远传时报表", "502000", "123"}, {"502020", "远传日报表", "502000", "123"},
            {"502030", "远传月报表", "502000", "123"}, {"502040", "远传年报表", "502000", "123"},
            {"502050", "实时数据", "502000", "123"}, {"502060", "每日仪表系数", "502000", "123"},
            {"502070", "每日仪表状态", "502000", "123"}, {"502080", "卡控记录", "502000", "123"},
            {"503000", "日志记录", "", "123"}, {"503010", "操作记录", "503000", "123"}, {"503020", "报警记录", "503000", "123"},
            {"503030", "系统信息", "503000", "23"},
            {"504000", "仪表监控", "", "123"}, {"504010", "在线仪表", "504000", "123"}, {"500402", "仪表系数", "504000", "123"},
            {"504020", "当前仪表系数", "504000", "123"}, {"504030", "当前仪表状态", "504000", "123"},
            {"504035", "卡控信息", "504000", "123"}, {"504040", "仪表位置", "504000", "123"},
            {"505000", "基础信息", "", "23"}, {"505010", "区域信息", "505000", "23"}, {"505020", "客户信息", "505000", "23"},
            {"505030", "计量点信息", "505000", "23"}, {"505040", "采集仪信息", "505000", "23"},
            {"506000", "工具", "", "123"}, {"506010", "选型指南", "506000", "123"}, {"506020", "动态密码", "506000", "23"},
            {"700000", "动态密码权限", "", "123"}, {"700100", "动态密码", "700000", "23"}};
    private static final String[][] BANNERS = {{"1", "安全用气", "images/banner/1.jpg", ""},
            {"2", "线上缴费", "images/banner/2.jpg", ""}};
    private static final int TOP = 8;

    private final Store store;
    private final History h;
    private final Random random = new Random();
    /** Clicks a user and tab (AddAppClickFrequencyForApp). */
    private final Map<String, Map<String, Integer>> clicks = new HashMap<>();

    private Home(Store store) {
        this.store = store;
        this.h = History.of(store);
    }

    static void addTo(Server s, Store store) {
        Home a = new Home(store);
        s.add(TABS, "SelectFristPageMenuForApp", a::menu);
        s.add(TABS, "AddAppClickFrequencyForApp", a::click);
        s.add(OTHER, "GetMessageInfoForApp", a::messages);
        s.add(METER, "SelectMapMetersForApp", a::map);
        s.add(METER, "GetMyMeterByUseridForApp", a::myMeters);
        s.add(METER, "GetAutoCheckNumForApp", a::autoCheckNum);
        s.add(METER, "GetAutoPassWordForApp", a::autoPassWord);
        s.add(AREA, "SelectAreaByUseridForApp", a::areas);
        s.add(GPRS, "SelectGprsByAreaIdForApp", a::collectors);
        s.add(METER, "SelectMeterByAreaGprsForApp", a::meters);
        s.add(USERS, "SelectCustomerByConditionForApp", a::customers);
        s.add(ORG, "SelectNameCodeByUserIdForApp", a::orgs);
        s.add(METER, "SelectCardNoByUserIdForApp", a::cardNumbers);
    }

    /** <topTabs>, <secondTabs>, <imageList>: gson T-JSON; tab rows [id, access, name, icon, parent, level, order]. */
    private Reply menu(Map<String, String> p) {
        User u = store.user(p.get("userId"));
        if (u == null) {
            return new Reply(Accounts.NO_USER);
        }
        String[] columns = {"TabID", "AllowAccess", "TabName", "IconFile", "ParentID", "Level", "OrderNo"};
        Table second = new Table(columns);
        List<String[]> items = new ArrayList<>();
        for (int k = 0; k < MENU.length; k++) {
            String[] e = MENU[k];
            if (!e[3].contains(u.type.substring(0, 1))) {
                continue;
            }
            String[] row = {e[0], "1", e[1], "images/tabs/" + e[0] + ".png", e[2], e[2].isEmpty() ? "1" : "2",
                    String.valueOf(k)};
            second.add(row);
            if (!e[2].isEmpty() && !e[2].equals("700000")) {
                items.add(row);
            }
        }
        Map<String, Integer> mine = clicks.getOrDefault(u.id, Map.of());
        items.sort((x, y) -> mine.getOrDefault(y[0], 0) - mine.getOrDefault(x[0], 0));
        Table top = new Table(columns);
        items.subList(0, Math.min(TOP, items.size())).forEach(top::add);
        Table banners = new Table("ID", "Title", "ImageUrl", "TypeGroup");
        for (String[] b : BANNERS) {
            banners.add(b);
        }
        return new Reply("0").json("topTabs", top.json()).json("secondTabs", second.json())
                .json("imageList", banners.json());
    }

    private Reply click(Map<String, String> p) {
        User u = store.user(p.get("userId"));
        if (u == null) {
            return new Reply(Accounts.NO_USER);
        }
        clicks.computeIfAbsent(u.id, k -> new HashMap<>()).merge(p.getOrDefault("tabId", ""), 1, Integer::sum);
        return new Reply("0");
    }

    /** The last 30 days' payments (PayWay set) and alarms on the user's meters, newest first → getMessageInfo. */
    private Reply messages(Map<String, String> p) {
        User u = store.user(p.get("userId"));
        if (u == null) {
            return new Reply(Accounts.NO_USER);
        }
        String since = LocalDate.now().minusDays(30).toString();
        List<String[]> rows = new ArrayList<>();
        for (Meter m : h.meters(u)) {
            for (Event c : h.charges) {
                if (c.meter == m && c.time.compareTo(since) >= 0) {
                    boolean refund = c.kind.equals(History.REFUND);
                    rows.add(new String[]{"P" + c.id,
                            String.format("计量点%s(%s)%s%.2f元", m.id, m.name, refund ? "退款" : "充值", c.money), "",
                            c.time, c.kind, "", MeterData.pay(c.payType), MeterData.money(c.money), m.id,
                            refund ? "退款成功" : "充值成功", m.name});
                }
            }
            for (Event a : h.alarms) {
                if (a.meter == m && a.time.compareTo(since) >= 0) {
                    rows.add(new String[]{"A" + a.id,
                            String.format("计量点%s(%s)报警：%s，%s", m.id, m.name, a.text, a.result), "", a.time, "",
                            a.id, "", "", m.id, "", ""});
                }
            }
        }
        rows.sort((x, y) -> y[3].compareTo(x[3]));
        Table t = new Table("InfoID", "InfoContent", "InfoUrl", "InfoDate", "InfoPayType", "AlarmID", "PayWay",
                "PayMoney", "PayMeter", "PayResult", "PayRemark");
        t.rows.addAll(rows);
        return new Reply("0").json("jsonList", t.json());
    }

    /**
     * <meterJsonList> → Mapinfo: State "0" reporting, "1" no reading for over 2 hours (OnlineMinutes since the last),
     * "2" an alarm not yet handled (Def_Str2 says which); <areaJsonList> → getLocation: the meters' centre, MapLevel.
     */
    private Reply map(Map<String, String> p) {
        User u = store.user(p.get("userId"));
        if (u == null) {
            return new Reply(Accounts.NO_USER);
        }
        Table t = new Table("State", "OnlineMinutes", "Param", "MeterID", "GPRSID", "GPRSName", "MeterName", "Protocol",
                "Spec", "CreateDate", "GTotal", "BTotal", "GFlow", "BFlow", "T", "Pa", "RemainGas", "RemainMoney",
                "TotalGas", "TotalBuyMoney", "OrgName", "AreaName", "OrgCNCode", "AreaCNCode", "MeterCNCode",
                "GPRSCNCode", "Longtude", "Latitude", "Def_Str2", "IsCard", "SailWay");
        double lng = 0, lat = 0;
        List<Meter> meters = h.meters(u);
        for (Meter m : meters) {
            Info i = h.info(m);
            Reading r = h.latest(m);
            long minutes = Duration.between(LocalDateTime.parse(r.time, History.TIME), LocalDateTime.now()).toMinutes();
            String alarm = "";
            for (Event a : h.alarms) {
                alarm = a.meter == m && a.result.equals("未处理") ? a.text : alarm;
            }
            double gas = 0;
            for (Event c : h.charges) {
                gas += c.meter == m ? (c.kind.equals(History.REFUND) ? -c.gas : c.gas) : 0;
            }
            double remain = h.remainMoney(m);
            t.add(minutes > 120 ? "1" : alarm.isEmpty() ? "0" : "2", String.valueOf(minutes),
                    "K=" + MeterData.num(i.coefficient) + "脉冲/方", m.id, m.gprsCode, gprsName(m), m.name, i.protocol,
                    i.spec, r.time, MeterData.num(r.gTotal), MeterData.num(r.bTotal), MeterData.num(r.gUse),
                    MeterData.num(r.bUse), MeterData.num(r.t), MeterData.num(r.pa), MeterData.money(remain / i.price),
                    MeterData.money(remain), MeterData.money(gas), MeterData.money(h.bought(m)),
                    area(m.areaCode).name + "营业所", area(m.areaCode).name, "ORG" + m.areaCode, m.areaCode, m.id,
                    m.gprsCode, i.lng, i.lat, alarm, i.icType.isEmpty() ? "0" : "1", i.sailWay);
            lng += Double.parseDouble(i.lng) / meters.size();
            lat += Double.parseDouble(i.lat) / meters.size();
        }
        Table location = new Table("LNG", "LAT", "MapLevel");
        if (!meters.isEmpty()) {
            location.add(String.format("%.6f", lng), String.format("%.6f", lat),
                    u.get("MapLevel").isEmpty() ? "13" : u.get("MapLevel"));
        }
        return new Reply("0").json("meterJsonList", t.json()).json("areaJsonList", location.json());
    }

    /** MyTable (MyTableActivity): the user's meters. */
    private Reply myMeters(Map<String, String> p) {
        User u = store.user(p.get("userId"));
        if (u == null) {
            return new Reply(Accounts.NO_USER);
        }
        Table t = new Table("AreaName", "GPRSName", "MeterID", "MeterName", "MeterNo");
        for (Meter m : h.meters(u)) {
            t.add(area(m.areaCode).name, gprsName(m), m.id, m.name, h.info(m).cardNo);
        }
        return new Reply("0").json("jsonList", t.json());
    }

    /** An SMS code to a customer's mobile; autoPassWord: the code under the user's key (GetDynamicPasswordActivity). */
    private Reply autoCheckNum(Map<String, String> p) {
        User u = store.user(p.get("userId"));
        Reply bad = check(u, p.get("passWord"));
        if (bad != null) {
            return bad;
        }
        String mobile = p.getOrDefault("mobile", "").trim();
        if (customers(u, mobile).isEmpty()) {
            return new Reply("3").add("autoPassWord", "").add("errMsg", "该手机号未登记");
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        System.out.println("SMS to " + mobile + ": dynamic password check code " + code);
        store.smsSent.put(mobile, code);
        return new Reply("0").add("autoPassWord", CnmCrypto.enDesByKey(code, u.userKey)).add("errMsg", "");
    }

    /**
     * The meter's dynamic password for this mobile today: 8 digits of the MAC of meter id + mobile under a key derived
     * from the meter; sent to the mobile, returned under the user's key, and kept as a remote operation on the meter.
     * meterCode is the meter's id or its nameplate.
     */
    private Reply autoPassWord(Map<String, String> p) {
        User u = store.user(p.get("userId"));
        Reply bad = check(u, p.get("passWord"));
        if (bad != null) {
            return bad;
        }
        Meter m = h.meter(u, p.get("meterCode"));
        String mobile = p.getOrDefault("mobile", "").trim();
        if (m == null) {
            return new Reply("3").add("autoPassWord", "").add("errMsg", "没有该计量点");
        }
        String key = String.format("%016X", new Random(Long.parseLong(m.id)).nextLong());
        String mac = CnmCrypto.macByAppKey(m.id + mobile, LocalDate.now().toString().replace("-", ""), key);
        String password = String.format("%08d", Long.parseLong(mac, 16) % 100_000_000L);
        System.out.println("SMS to " + mobile + ": dynamic password of meter " + m.id + " is " + password);
        h.operate(m, "下发动态密码", u);
        return new Reply("0").add("autoPassWord", CnmCrypto.enDesByKey(password, u.userKey)).add("errMsg", "");
    }

    /** areaNameorCode: the areas of the user's meters (RequestUtils.requestAreaName). */
    private Reply areas(Map<String, String> p) {
        User u = store.user(p.get("userId"));
        if (u == null) {
            return new Reply(Accounts.NO_USER);
        }
        Table t = new Table("AreaCode", "AreaName", "Phone", "Chief");
        Set<String> codes = new LinkedHashSet<>();
        h.meters(u).forEach(m -> codes.add(m.areaCode));
        for (String c : codes) {
            Store.Area a = area(c);
            t.add(a.code, a.name, a.phone, a.chief);
        }
        return new Reply("0").json("jsonList", t.json());
    }

    /** getGprs: the collectors of the user's meters, in areaCode if one is given. */
    private Reply collectors(Map<String, String> p) {
        User u = store.user(p.get("userId"));
        if (u == null) {
            return new Reply(Accounts.NO_USER);
        }
        Table t = new Table("GPRSID", "GPRSName", "AreaCode");
        Set<String> codes = new LinkedHashSet<>();
        for (Meter m : h.meters(u)) {
            if (MeterData.like(m.areaCode, p.get("areaCode"))) {
                codes.add(m.gprsCode);
            }
        }
        for (String c : codes) {
            Store.Gprs g = h.gprs(c);
            t.add(g.code, g.name, g.areaCode);
        }
        return new Reply("0").json("jsonList", t.json());
    }

    /** MeterByAreaGprs: the user's meters, in areaCode and gprsCode if given. */
    private Reply meters(Map<String, String> p) {
        User u = store.user(p.get("userId"));
        if (u == null) {
            return new Reply(Accounts.NO_USER);
        }
        Table t = new Table("MeterID", "MeterName", "Nameplate");
        for (Meter m : h.meters(u)) {
            if (MeterData.like(m.areaCode, p.get("areaCode")) && MeterData.like(m.gprsCode, p.get("gprsCode"))) {
                t.add(m.id, m.name, h.info(m).nameplate);
            }
        }
        return new Reply("0").json("jsonList", t.json());
    }

    /** getCusTomer: the customers of the user's meters matching areaName, customerName, mobile and address. */
    private Reply customers(Map<String, String> p) {
        User u = store.user(p.get("userId"));
        if (u == null) {
            return new Reply(Accounts.NO_USER);
        }
        Table t = new Table("UserName", "Mobile", "UserNo", "UserID", "AreaName");
        for (User c : customers(u, "")) {
            if (MeterData.like(area(c.areaCode).name, p.get("areaName"))
                    && MeterData.like(c.get("DisplayName"), p.get("customerName"))
                    && MeterData.like(c.get("CellPhone"), p.get("mobile"))
                    && MeterData.like(c.get("Address"), p.get("address"))) {
                t.add(c.get("DisplayName"), c.get("CellPhone"), c.customerNo, c.id, area(c.areaCode).name);
            }
        }
        return new Reply("0").json("jsonList", t.json());
    }

    /** getOrgNameOrCode reads the code from UserName and the name from UserTel: one office an area. */
    private Reply orgs(Map<String, String> p) {
        User u = store.user(p.get("userId"));
        if (u == null) {
            return new Reply(Accounts.NO_USER);
        }
        Table t = new Table("UserName", "UserTel");
        Set<String> codes = new LinkedHashSet<>();
        h.meters(u).forEach(m -> codes.add(m.areaCode));
        for (String c : codes) {
            t.add("ORG" + c, area(c).name + "营业所");
        }
        return new Reply("0").json("jsonList", t.json());
    }

    /** The card numbers of the user's IC-card meters, in UserName (RequestUtils.requestCard); UserTel the customer. */
    private Reply cardNumbers(Map<String, String> p) {
        User u = store.user(p.get("userId"));
        if (u == null) {
            return new Reply(Accounts.NO_USER);
        }
        Table t = new Table("UserName", "UserTel");
        for (Meter m : h.meters(u)) {
            if (!h.info(m).cardNo.isEmpty() && MeterData.like(m.areaCode, p.get("areaCode"))
                    && MeterData.like(m.gprsCode, p.get("gprsCode"))) {
                t.add(h.info(m).cardNo, h.customer(m));
            }
        }
        return new Reply("0").json("jsonList", t.json());
    }

    /** null if u is an app account and sent its password (getEnDesByKey of the stored token), else the error reply. */
    private static Reply check(User u, String sent) {
        if (u == null || !u.registered()) {
            return new Reply(Accounts.NO_USER).add("autoPassWord", "").add("errMsg", "用户不存在");
        }
        if (!CnmCrypto.enDes(CnmCrypto.dcDesByKey(sent, u.userKey)).equals(u.password)) {
            return new Reply(Accounts.WRONG_PASSWORD).add("autoPassWord", "").add("errMsg", "密码错误");
        }
        return null;
    }

    /** The customers (1111) owning meters the user sees, with this mobile if one is given. */
    private List<User> customers(User u, String mobile) {
        List<User> list = new ArrayList<>();
        for (Meter m : h.meters(u)) {
            User c = store.user(m.userId);
            if (c != null && !list.contains(c) && (mobile.isEmpty() || mobile.equals(c.get("CellPhone")))) {
                list.add(c);
            }
        }
        return list;
    }

    private Store.Area area(String code) {
        Store.Area a = h.area(code);
        return a == null ? new Store.Area(code, "", "", "") : a;
    }

    private String gprsName(Meter m) {
        Store.Gprs g = h.gprs(m.gprsCode);
        return g == null ? "" : g.name;
    }
}
