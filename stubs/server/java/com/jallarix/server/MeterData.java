// Part of the backend stand-in (see Server): the meter-data methods of wsg_meter.asmx, wsg_data.asmx, wsc_record.asmx,
// WSS_SystemLog.asmx and WSP_Fee.asmx's GetChargeRecordForApp (server-api.md §2), computed from
// History's rows for the meters the user sees, filtered by the request. Lists filter by the MF/CF/alarm parameters
// (a value matches when it contains the filter; "" matches all). Detail lists are PAGED: <meterJsonList> the meter,
// <dataJsonList> its rows newest first, PAGE rows a page, rowNum (or page) the page; a page past the last gives every
// row (BarLineChartActivity asks with rowNum = totalRows). Dates come as yyyy[-MM[-dd[ HH:mm]]]: a row is in the
// range when its time is not before the start and its time cut to the end's length not after the end.
// Columns are those the app's parsers read (server-api.md §1); a 2222 user gets the "…2222" parsers' columns. The
// charge lists of wsc_record.asmx (SelectICChargeDetailListForApp, SelectAppReportICChargeDetailListForApp) are
// Recharge's, with the invoice state.
package com.jallarix.server;

import com.jallarix.server.History.Event;
import com.jallarix.server.History.Info;
import com.jallarix.server.History.Reading;
import com.jallarix.server.Store.Meter;
import com.jallarix.server.Store.User;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class MeterData {

    static final String METER = "wsg_meter.asmx", DATA = "wsg_data.asmx", RECORD = "wsc_record.asmx",
            SYSTEM_LOG = "WSS_SystemLog.asmx", FEE = "WSP_Fee.asmx";
    private static final int PAGE = 20;
    private static final String[] PAY = {"02", "支付宝", "03", "微信", "06", "营业厅", "07", "云闪付"};
    private static final String[] KINDS = {History.IC, "IC卡充值", History.REMOTE, "远程充值", History.FEE, "缴费",
            History.REFUND, "退购"};

    /** The rows of one detail list for meter m (null: none) in the date range, oldest first. */
    private interface Rows {
        Table rows(User u, Meter m, String from, String to);
    }

    /** A DataTable: its columns and rows. */
    static final class Table {
        final String[] columns;
        final List<String[]> rows = new ArrayList<>();

        Table(String... columns) {
            this.columns = columns;
        }

        void add(String... row) {
            rows.add(row);
        }

        String json() {
            return Json.table(columns, rows);
        }
    }

    private final Store store;
    private final History h;

    private MeterData(Store store) {
        this.store = store;
        this.h = History.of(store);
    }

    static void addTo(Server s, Store store) {
        MeterData d = new MeterData(store);
        s.add(METER, "SelectMeterByUseridForApp", d::meterList);
        s.add(METER, "SelectMeterByMeteridForApp", d::meterDetail);
        s.add(METER, "SelectDataDetailByMeteridForApp", p -> d.detail(p, d::coefficients));
        s.add(METER, "SelectByMeteridForApp", p -> d.detail(p, d::coefficients));
        s.add(DATA, "SelectCurDataByListForApp", d::currentData);
        s.add(DATA, "SelectCurDataByDetailListForApp", p -> d.detail(p, d::raw));
        s.add(DATA, "SelectDataListByMeterIdForApp", p -> d.detail(p, d::raw));
        s.add(DATA, "SelectDataByMeteridForApp", p -> d.detail(p, d::raw));
        String[] periods = {"Hour", "Day", "Month", "Year"};
        for (int k = 0; k < periods.length; k++) {
            int len = new int[]{13, 10, 7, 4}[k];
            s.add(DATA, "SelectUse" + periods[k] + "ByDetaiListForApp", p -> d.detail(p, d.usage(len, false)));
            s.add(DATA, "SelectUse" + periods[k] + "ByMeteridForApp", p -> d.detail(p, d.usage(len, false)));
        }
        s.add(DATA, "SelectMeterParamListByUseridForApp", p -> d.meterStates(p, "param"));
        s.add(DATA, "SelectMeterInStateByUseridForApp", p -> d.meterStates(p, "state"));
        s.add(DATA, "SelectMeterCardDateByUseridForApp", p -> d.meterStates(p, "card"));
        s.add(DATA, "SelectMeterParamDetailListForApp", p -> d.detail(p, d::coefficients));
        s.add(DATA, "SelectDayMeterDataDetailListForApp", p -> d.detail(p, d.usage(10, true)));
        s.add(DATA, "SelectCardDataByDetailListForApp", p -> d.detail(p, d::cardData));
        s.add(DATA, "SelectCardRecordByDetailListForApp", p -> d.detail(p, d::cardRecords));
        s.add(DATA, "SelectAlarmInfoByConditionForApp", d::alarmMeters);
        s.add(DATA, "SelectAlarmInfoListByUserIDForApp", p -> d.detail(p, d::alarms));
        s.add(DATA, "SelectDataByTabOrderForApp", d::masterData);
        s.add(RECORD, "AppRechargeRecordForApp", d::operationMeters);
        s.add(RECORD, "AppRechargeRecordDetailListForApp", p -> d.detail(p, d::operations));
        s.add(RECORD, "SelectReportInStateListForApp", p -> d.detail(p, d::dayStates));
        s.add(RECORD, "SelectReportAlarmDayListForApp", p -> d.detail(p, d::alarmDays));
        s.add(RECORD, "SelectICChargeDMYReportForApp", d::chargeReport);
        s.add(SYSTEM_LOG, "SelectSystemLogAllForApp", d::systemLog);
        s.add(FEE, "GetChargeRecordForApp", d::chargeRecord);
    }

    // ---- meter lists

    /**
     * MF filters; FlowMeterinfo/getFlowMeterInfo (FlowMeterInfoActivity) and OnlineRecord/2222 read these columns. The
     * fee owed (UseMoney, ChargeType, ChargeDate, Remarks, ChargeID) is Recharge's SelectRemainMoneyByMeterId's to say.
     */
    private Reply meterList(Map<String, String> p) {
        User u = store.user(p.get("userId"));
        if (u == null) {
            return new Reply(Accounts.NO_USER);
        }
        Table t = new Table("AreaName", "GPRSName", "MeterID", "MeterName", "MeterSpec", "SailWay", "Code",
                "RemainMoney", "GasPrice", "ICType", "UserName", "UserAddr", "MeterNo", "OtherSystemCharge", "UseMoney",
                "ChargeType", "ChargeDate", "Remarks", "ChargeID", "CustomerName", "TextColor");
        for (Meter m : filter(u, p)) {
            Info i = h.info(m);
            User owner = store.user(m.userId);
            String address = owner == null || owner.get("Address").isEmpty() ? areaName(m) : owner.get("Address");
            double remain = h.remainMoney(m);
            t.add(areaName(m), gprsName(m), m.id, m.name, i.spec, i.sailWay, m.id, money(remain), money(i.price),
                    i.icType, h.customer(m), address, i.cardNo, "0", "", "", "", "", "", h.customer(m),
                    color(u, remain < 20));
        }
        return new Reply("0").json("jsonList", t.json());
    }

    /** KV (Activity/FlowMeterInfoDetailActivity): one row a field, title then value. */
    private Reply meterDetail(Map<String, String> p) {
        User u = store.user(p.get("userId"));
        Meter m = u == null ? null : h.meter(u, p.get("meterId"));
        if (m == null) {
            return new Reply(u == null ? Accounts.NO_USER : "0");
        }
        Info i = h.info(m);
        Table t = new Table("Title", "Data");
        String[] kv = {"计量点编号", m.id, "计量点名称", m.name, "铭牌号", i.nameplate, "规格", i.spec, "协议", i.protocol,
                "采集仪", gprsName(m), "区域", areaName(m), "客户", h.customer(m), "卡号", i.cardNo,
                "气价(元/方)", money(i.price), "剩余金额(元)", money(h.remainMoney(m))};
        for (int k = 0; k < kv.length; k += 2) {
            t.add(kv[k], kv[k + 1]);
        }
        return new Reply("0").json("jsonList", t.json());
    }

    /** CF filters; <meterJsonList> → OnlineMeter2222 (list[1..4] shown), <dataJsonList> → OnlineMeter/OnlineMeter2. */
    private Reply currentData(Map<String, String> p) {
        User u = store.user(p.get("userId"));
        if (u == null) {
            return new Reply(Accounts.NO_USER);
        }
        Table meters = new Table("MeterID", "计量点名称", "采集仪", "标况累计量(方)", "采集时间", "标况流量(方/小时)", "温度(℃)",
                "压力(kPa)", "ID", "MeterName", "TextColor");
        Table data = new Table("ID", "CreateDate", "GPRSName", "MeterID", "MeterName", "BTotal", "GTotal", "BFlow",
                "GFlow", "T", "Pa", "AlarmColor", "MeterCode", "CustomerName", "AreaName");
        for (Meter m : filter(u, p)) {
            Reading r = h.latest(m);
            String c = color(u, alarmed(m, r.time.substring(0, 10)));
            meters.add(m.id, m.name, gprsName(m), num(r.bTotal), r.time, num(r.bUse), num(r.t), num(r.pa), m.id, m.name,
                    c);
            data.add(m.id, r.time, gprsName(m), m.id, m.name, num(r.bTotal), num(r.gTotal), num(r.bUse), num(r.gUse),
                    num(r.t), num(r.pa), c, m.id, h.customer(m), areaName(m));
        }
        return new Reply("0").json("meterJsonList", meters.json()).json("dataJsonList", data.json());
    }

    /** CF filters; <meterJsonList> → NowMetet2222 (list[1..4] shown, MeterID on click): tabs 504020, 504030, 504035. */
    private Reply meterStates(Map<String, String> p, String kind) {
        User u = store.user(p.get("userId"));
        if (u == null) {
            return new Reply(Accounts.NO_USER);
        }
        String[][] middle = {{"仪表系数(脉冲/方)", "修正系数", "温度(℃)"}, {"通讯状态", "阀门状态", "报警"},
                {"卡号", "购气次数", "累计购买"}};
        String[] m3 = middle[kind.equals("param") ? 0 : kind.equals("state") ? 1 : 2];
        Table t = new Table("MeterID", "计量点名称", "采集时间", m3[0], m3[1], m3[2], "ID", "MeterName", "TextColor");
        for (Meter m : filter(u, p)) {
            Info i = h.info(m);
            Reading r = h.latest(m);
            String day = r.time.substring(0, 10);
            if (kind.equals("param")) {
                t.add(m.id, m.name, r.time, num(i.coefficient), num(r.bUse / r.gUse), num(r.t), m.id, m.name,
                        color(u, false));
            } else if (kind.equals("state")) {
                boolean online = r.time.compareTo(History.TIME.format(LocalDateTime.now().minusHours(2))) > 0;
                t.add(m.id, m.name, r.time, online ? "在线" : "离线", valve(m, r.time), alarmText(m, day), m.id, m.name,
                        color(u, !online || alarmed(m, day)));
            } else if (!i.icType.isEmpty()) {
                Event last = null;
                for (Event e : h.cards) {
                    last = e.meter == m && e.kind.equals("插卡同步") ? e : last;
                }
                t.add(m.id, m.name, last == null ? "" : last.time, i.cardNo,
                        last == null ? "0" : String.valueOf(last.count), last == null ? "0" : money(last.total), m.id,
                        m.name, color(u, false));
            }
        }
        return new Reply("0").json("meterJsonList", t.json());
    }

    /** Alarm filters; one row a meter with alarms in the range → AlarmRecord (MeterID on click) or AlarmRecord1111. */
    private Reply alarmMeters(Map<String, String> p) {
        User u = store.user(p.get("userId"));
        if (u == null) {
            return new Reply(Accounts.NO_USER);
        }
        Table t = new Table("MeterId", "ID", "MeterID", "MeterName", "CreateDate", "AreaName", "GPRSName",
                "CustomerName", "报警信息", "报警次数", "TextColor");
        for (Meter m : filter(u, p)) {
            Event last = null;
            int n = 0;
            for (Event a : h.alarms) {
                if (a.meter == m && in(a.time, p.get("startTime"), p.get("endTime"))
                        && like(a.text, p.get("alarmInfo"))) {
                    last = a;
                    n++;
                }
            }
            if (last != null) {
                t.add(m.id, m.id, m.id, m.name, last.time, areaName(m), gprsName(m), h.customer(m), last.text,
                        String.valueOf(n), color(u, true));
            }
        }
        return new Reply("0").json("jsonList", t.json());
    }

    /** As alarmMeters: one row a meter with remote operations → getRemoteOperationInfo(2222) (MeterID on click). */
    private Reply operationMeters(Map<String, String> p) {
        User u = store.user(p.get("userId"));
        if (u == null) {
            return new Reply(Accounts.NO_USER);
        }
        boolean lower = u.type.equals("2222");
        Table t = lower ? new Table("MeterID", "metername", "metercode", "areaname", "areacode", "username", "gprscode",
                "gprsname", "TextColor")
                : new Table("MeterID", "MeterName", "MeterCode", "AreaName", "Areacode", "UserName", "GPRSCode",
                "GPRSName", "CustomerName", "TextColor");
        for (Meter m : filter(u, p)) {
            List<Event> ops = operations(m, p.get("startTime"), p.get("endTime"));
            boolean failed = false;
            for (Event o : ops) {
                failed |= o.result.equals("失败");
            }
            if (ops.isEmpty()) {
                continue;
            }
            List<String> row = new ArrayList<>(List.of(m.id, m.name, m.id, areaName(m), m.areaCode, h.customer(m),
                    m.gprsCode, gprsName(m)));
            if (!lower) {
                row.add(h.customer(m));
            }
            row.add(color(u, failed));
            t.add(row.toArray(new String[0]));
        }
        return new Reply("0").json("jsonList", t.json());
    }

    // ---- PAGED detail lists

    /** P1/P1'/OD: meterId, startDate|sDate, endDate|eDate, rowNum. */
    private Reply detail(Map<String, String> p, Rows rows) {
        User u = store.user(p.get("userId"));
        if (u == null) {
            return new Reply(Accounts.NO_USER);
        }
        Meter m = h.meter(u, p.get("meterId"));
        Table t = rows.rows(u, m, first(p, "startDate", "sDate"), first(p, "endDate", "eDate"));
        Reply r = new Reply("0");
        if (m != null) {
            Table head = new Table("计量点编号", "计量点名称", "采集仪", "区域", "客户");
            head.add(m.id, m.name, gprsName(m), areaName(m), h.customer(m));
            r.json("meterJsonList", head.json());
        }
        return page(r, "dataJsonList", t, p.get("rowNum"), PAGE);
    }

    private static Reply page(Reply r, String tag, Table t, String page, int size) {
        Collections.reverse(t.rows);
        int n = Math.max(1, number(page, 1)), all = t.rows.size();
        size = size > 0 ? size : PAGE;
        List<String[]> rows = (n - 1) * size < all ? t.rows.subList((n - 1) * size, Math.min(all, n * size)) : t.rows;
        return r.json(tag, Json.table(t.columns, rows)).add("totalRows", String.valueOf(all));
    }

    /** The meter's readings (realtime data): Realtime reads these flow, total, temperature and pressure columns. */
    private Table raw(User u, Meter m, String from, String to) {
        Table t = new Table("采集时间", "标况累计量(方)", "工况累计量(方)", "标况流量(方/小时)", "工况流量(方/小时)", "温度(℃)",
                "压力(kPa)", "TextColor");
        for (Reading r : readings(m, from, to)) {
            t.add(r.time, num(r.bTotal), num(r.gTotal), num(r.bUse), num(r.gUse), num(r.t), num(r.pa),
                    color(u, alarmed(m, r.time.substring(0, 13))));
        }
        return t;
    }

    /** Meter coefficients a reading: frequency = working flow × pulses a cubic metre / 3600 s. */
    private Table coefficients(User u, Meter m, String from, String to) {
        Table t = new Table("采集时间", "频率(Hz)", "仪表系数(脉冲/方)", "修正系数", "标况累计量(方)", "工况累计量(方)", "温度(℃)",
                "压力(kPa)", "TextColor");
        for (Reading r : readings(m, from, to)) {
            double k = h.info(m).coefficient;
            t.add(r.time, num(r.gUse * k / 3600), num(k), num(r.bUse / r.gUse), num(r.bTotal), num(r.gTotal), num(r.t),
                    num(r.pa), color(u, false));
        }
        return t;
    }

    /** Readings summed a period (the time cut to len: 13 hour, 10 day, 7 month, 4 year); params adds the averages. */
    private Rows usage(int len, boolean params) {
        return (u, m, from, to) -> {
            Table t = params ? new Table("采集时间", "标况累计量(方)", "工况累计量(方)", "标况用气量(方)", "工况用气量(方)",
                    "温度(℃)", "压力(kPa)", "修正系数", "仪表系数(脉冲/方)", "TextColor")
                    : new Table("采集时间", "标况累计量(方)", "工况累计量(方)", "标况用气量(方)", "工况用气量(方)", "TextColor");
            Map<String, List<Reading>> groups = new LinkedHashMap<>();
            for (Reading r : readings(m, from, to)) {
                groups.computeIfAbsent(r.time.substring(0, len), k -> new ArrayList<>()).add(r);
            }
            groups.forEach((key, list) -> {
                double b = 0, g = 0, temp = 0, pa = 0;
                for (Reading r : list) {
                    b += r.bUse;
                    g += r.gUse;
                    temp += r.t;
                    pa += r.pa;
                }
                Reading last = list.get(list.size() - 1);
                String label = len == 13 ? key + ":00" : key, c = color(u, alarmed(m, key));
                if (params) {
                    t.add(label, num(last.bTotal), num(last.gTotal), num(b), num(g), num(temp / list.size()),
                            num(pa / list.size()), num(b / g), num(h.info(m).coefficient), c);
                } else {
                    t.add(label, num(last.bTotal), num(last.gTotal), num(b), num(g), c);
                }
            });
            return t;
        };
    }

    /** A day's state (当前仪表状态) up to today: reports received of 24, valve, battery, signal, alarms. */
    private Table dayStates(User u, Meter m, String from, String to) {
        Table t = new Table("采集时间", "通讯状态", "阀门状态", "电池电压(V)", "信号强度", "报警", "TextColor");
        Map<String, Integer> days = new LinkedHashMap<>();
        if (m != null) {
            for (LocalDate d = LocalDate.parse(h.readings.get(m).get(0).time.substring(0, 10));
                    !d.isAfter(LocalDate.now()); d = d.plusDays(1)) {
                if (in(d.toString(), from, to)) {
                    days.put(d.toString(), 0);
                }
            }
        }
        for (Reading r : readings(m, from, to)) {
            days.merge(r.time.substring(0, 10), 1, Integer::sum);
        }
        days.forEach((day, n) -> {
            long age = ChronoUnit.DAYS.between(LocalDate.parse(day), LocalDate.now());
            int expected = age == 0 ? LocalDateTime.now().getHour() + 1 : 24;
            t.add(day, n >= expected ? "正常" : "中断(" + n + "/" + expected + ")", valve(m, day + " 23:59:59"),
                    num(3.3 + 0.3 * age / History.DAYS), String.valueOf(18 + (day.hashCode() & 7)), alarmText(m, day),
                    color(u, n < expected || alarmed(m, day)));
        });
        return t;
    }

    /** A day's alarms (每日仪表状态) with its highest and lowest hourly flow. */
    private Table alarmDays(User u, Meter m, String from, String to) {
        Table t = new Table("采集时间", "报警次数", "报警内容", "最大流量(方/小时)", "最小流量(方/小时)", "TextColor");
        Map<String, double[]> days = new LinkedHashMap<>();
        for (Reading r : readings(m, from, to)) {
            double[] d = days.computeIfAbsent(r.time.substring(0, 10), k -> new double[]{0, Double.MAX_VALUE});
            d[0] = Math.max(d[0], r.bUse);
            d[1] = Math.min(d[1], r.bUse);
        }
        days.forEach((day, d) -> {
            int n = 0;
            for (Event a : h.alarms) {
                n += a.meter == m && a.time.startsWith(day) ? 1 : 0;
            }
            t.add(day, String.valueOf(n), alarmText(m, day), num(d[0]), num(d[1]), color(u, n > 0));
        });
        return t;
    }

    private Table alarms(User u, Meter m, String from, String to) {
        Table t = new Table("报警时间", "报警信息", "处理状态", "TextColor");
        for (Event a : events(h.alarms, m, from, to)) {
            t.add(a.time, a.text, a.result, color(u, a.result.equals("未处理")));
        }
        return t;
    }

    /** What the meter read from its card at each insertion (卡控信息). */
    private Table cardData(User u, Meter m, String from, String to) {
        boolean gas = m != null && h.info(m).sailWay.equals("2");
        Table t = new Table("同步时间", "卡号", "购气次数", gas ? "本次购气量(方)" : "本次购买金额(元)",
                gas ? "累计购气量(方)" : "累计购买金额(元)", "TextColor");
        for (Event e : events(h.cards, m, from, to)) {
            if (e.kind.equals("插卡同步")) {
                t.add(e.time, h.info(m).cardNo, String.valueOf(e.count), money(gas ? e.gas : e.money),
                        money(gas ? e.total / h.info(m).price : e.total), color(u, false));
            }
        }
        return t;
    }

    /** Every card write (an IC charge) and card insertion (卡控记录). */
    private Table cardRecords(User u, Meter m, String from, String to) {
        Table t = new Table("时间", "卡号", "操作", "金额(元)", "气量(方)", "结果", "TextColor");
        List<Event> list = events(h.cards, m, from, to);
        for (Event c : events(h.charges, m, from, to)) {
            if (c.kind.equals(History.IC)) {
                list.add(c);
            }
        }
        list.sort((a, b) -> a.time.compareTo(b.time));
        for (Event e : list) {
            t.add(e.time, h.info(m).cardNo, e.kind.equals(History.IC) ? "写卡" : e.kind, money(e.money), money(e.gas),
                    e.result, color(u, !e.result.equals("成功")));
        }
        return t;
    }

    /** The meter's remote operations; RemoteRecordActivity heads them 操作时间, 操作内容, 执行状态. */
    private Table operations(User u, Meter m, String from, String to) {
        Table t = new Table("操作时间", "操作内容", "执行状态", "金额(元)", "操作员", "TextColor");
        for (Event o : operations(m, from, to)) {
            User by = store.user(o.by);
            t.add(o.time, o.text, o.result, money(o.money), by == null ? "系统" : by.get("DisplayName"),
                    color(u, o.result.equals("失败")));
        }
        return t;
    }

    /** History's operations on m and its remote charges (each one a 远程充值 command), oldest first. */
    private List<Event> operations(Meter m, String from, String to) {
        List<Event> list = events(h.operations, m, from, to);
        for (Event c : events(h.charges, m, from, to)) {
            if (c.kind.equals(History.REMOTE)) {
                Event o = new Event(c.id, c.time, m);
                o.text = "远程充值";
                o.money = c.money;
                o.by = c.by;
                o.result = c.result;
                list.add(o);
            }
        }
        list.sort((a, b) -> a.time.compareTo(b.time));
        return list;
    }

    // ---- reports and logs

    /**
     * startTime, endTime, sumType (1 day, 2 month, 3 year), page, rows: charges summed a period and meter; staff get
     * <jsonList> (SelectICChargeDMY/2222), a customer <dataJsonList> (Realtime; SelectICChargeDMYDetialActivity heads a
     * row with its first cell and lists the cells before YAndMAndD).
     */
    private Reply chargeReport(Map<String, String> p) {
        User u = store.user(p.get("userId"));
        if (u == null) {
            return new Reply(Accounts.NO_USER);
        }
        int len = new int[]{10, 7, 4}[Math.max(0, Math.min(2, number(p.get("sumType"), 1) - 1))];
        Table t = new Table("时间", "计量点", "充值气量(方)", "退购气量(方)", "购气量(方)", "充值金额(元)", "退气金额(元)", "气价金额(元)",
                "代收金额(元)", "实收金额(元)", "YAndMAndD", "MeterName", "GQJE", "GQL", "Header", "TextColor");
        Map<String, double[]> sums = new LinkedHashMap<>();
        Map<String, Meter> meterOf = new LinkedHashMap<>();
        for (Meter m : h.meters(u)) {
            for (Event c : events(h.charges, m, p.get("startTime"), p.get("endTime"))) {
                String key = c.time.substring(0, len) + "\t" + m.id;
                double[] s = sums.computeIfAbsent(key, k -> new double[4]);
                s[sign(c) > 0 ? 0 : 1] += c.gas;
                s[sign(c) > 0 ? 2 : 3] += c.money;
                meterOf.put(key, m);
            }
        }
        List<String> keys = new ArrayList<>(sums.keySet());
        Collections.sort(keys);
        for (String key : keys) {
            double[] s = sums.get(key);
            String period = key.substring(0, len);
            Meter m = meterOf.get(key);
            String net = money(s[2] - s[3]);
            t.add(period, m.name, money(s[0]), money(s[1]), money(s[0] - s[1]), money(s[2]), money(s[3]), net, money(0),
                    net, period, m.name, net, money(s[0] - s[1]), period + " " + m.name, color(u, false));
        }
        return page(new Reply("0"), u.type.equals("1111") ? "dataJsonList" : "jsonList", t, p.get("page"),
                number(p.get("rows"), PAGE));
    }

    /** bDate, eDate, rowNum → getSystem2222; staff see every entry, a customer his own. */
    private Reply systemLog(Map<String, String> p) {
        User u = store.user(p.get("userId"));
        if (u == null) {
            return new Reply(Accounts.NO_USER);
        }
        Table t = new Table("时间", "系统", "姓名", "IP", "操作", "TextColor");
        for (History.Log l : h.logs) {
            User by = store.user(l.userId);
            if (in(l.time, p.get("bDate"), p.get("eDate")) && (!u.type.equals("1111") || l.userId.equals(u.id))) {
                t.add(l.time, l.system, by == null ? "" : by.get("DisplayName"), l.ip, l.operation, color(u, false));
            }
        }
        return page(new Reply("0"), "jsonList", t, p.get("rowNum"), PAGE);
    }

    /** startTime, endTime, meterId ("" = all the user's meters) → getRecharge (RechargeRecordActivity, tab 13131). */
    private Reply chargeRecord(Map<String, String> p) {
        User u = store.user(p.get("userId"));
        if (u == null) {
            return new Reply(Accounts.NO_USER);
        }
        String id = p.getOrDefault("meterId", "").trim();
        Table t = new Table("BillNo", "StartTime", "Subject", "Remarks", "PayType", "StrResult", "TotalAmount");
        List<Event> list = new ArrayList<>();
        for (Meter m : h.meters(u)) {
            if (id.isEmpty() || m.id.equals(id)) {
                list.addAll(events(h.charges, m, p.get("startTime"), p.get("endTime")));
            }
        }
        list.sort((a, b) -> b.time.compareTo(a.time));
        for (Event c : list) {
            t.add(billNo(c), c.time, "燃气" + name(KINDS, c.kind) + "-" + c.meter.name, areaName(c.meter) + "营业所",
                    name(PAY, c.payType), sign(c) > 0 ? "充值成功" : "退款成功", money(sign(c) * c.money));
        }
        return new Reply("0").json("jsonList", t.json());
    }

    /** tabOrder 505010 areas, 505020 customers, 505030 metering points, 505040 collectors; Header, TextColor last. */
    private Reply masterData(Map<String, String> p) {
        User u = store.user(p.get("userId"));
        if (u == null) {
            return new Reply(Accounts.NO_USER);
        }
        String tab = p.getOrDefault("tabOrder", "");
        String c = color(u, false);
        Table t;
        List<Meter> meters = filter(u, p);
        if (tab.equals("505020")) {
            t = new Table("Header", "客户编号", "客户名称", "手机号", "区域", "计量点数", "TextColor");
            for (User cu : store.users) {
                int n = 0;
                for (Meter m : meters) {
                    n += m.userId.equals(cu.id) ? 1 : 0;
                }
                if (n > 0) {
                    t.add(cu.get("DisplayName"), cu.customerNo, cu.get("DisplayName"), cu.get("CellPhone"),
                            area(cu.areaCode), String.valueOf(n), c);
                }
            }
        } else if (tab.equals("505030")) {
            t = new Table("Header", "计量点编号", "计量点名称", "铭牌号", "规格", "采集仪", "区域", "客户", "TextColor");
            for (Meter m : meters) {
                Info i = h.info(m);
                t.add(m.name, m.id, m.name, i.nameplate, i.spec, gprsName(m), areaName(m), h.customer(m), c);
            }
        } else if (tab.equals("505040")) {
            t = new Table("Header", "采集仪编号", "采集仪名称", "区域", "计量点数", "TextColor");
            for (Store.Gprs g : store.gprs) {
                int n = 0;
                for (Meter m : meters) {
                    n += m.gprsCode.equals(g.code) ? 1 : 0;
                }
                if (n > 0) {
                    t.add(g.name, g.code, g.name, area(g.areaCode), String.valueOf(n), c);
                }
            }
        } else {
            t = new Table("Header", "区域编码", "区域名称", "负责人", "电话", "计量点数", "TextColor");
            for (Store.Area a : store.areas) {
                int n = 0;
                for (Meter m : meters) {
                    n += m.areaCode.equals(a.code) ? 1 : 0;
                }
                if (n > 0) {
                    t.add(a.name, a.code, a.name, a.chief, a.phone, String.valueOf(n), c);
                }
            }
        }
        Collections.reverse(t.rows);
        return page(new Reply("0"), "dataJsonList", t, p.get("rowNum"), PAGE);
    }

    // ---- helpers

    /** The user's meters matching the request's filters (MF, CF, alarm and master-data parameter names). */
    private List<Meter> filter(User u, Map<String, String> p) {
        List<Meter> list = new ArrayList<>();
        for (Meter m : h.meters(u)) {
            Store.Area a = h.area(m.areaCode);
            if (like(m.id, first(p, "meterId", "code", "meterCode")) && like(m.name, p.get("meterName"))
                    && like(gprsName(m), p.get("gprsName")) && like(m.gprsCode, p.get("gprsCode"))
                    && like(areaName(m), p.get("areaName")) && like(h.info(m).nameplate, p.get("nameplate"))
                    && like(h.customer(m), first(p, "customerName", "ctName", "userName"))
                    && like(a == null ? "" : a.chief, p.get("chief"))) {
                list.add(m);
            }
        }
        return list;
    }

    private List<Reading> readings(Meter m, String from, String to) {
        List<Reading> list = new ArrayList<>();
        for (Reading r : m == null ? List.<Reading>of() : h.readings.get(m)) {
            if (in(r.time, from, to)) {
                list.add(r);
            }
        }
        return list;
    }

    private static List<Event> events(List<Event> all, Meter m, String from, String to) {
        List<Event> list = new ArrayList<>();
        for (Event e : all) {
            if (e.meter == m && in(e.time, from, to)) {
                list.add(e);
            }
        }
        return list;
    }

    /** Whether the meter had an alarm in the period the time prefix names. */
    private boolean alarmed(Meter m, String prefix) {
        for (Event a : h.alarms) {
            if (a.meter == m && a.time.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    private String alarmText(Meter m, String day) {
        List<String> texts = new ArrayList<>();
        for (Event a : h.alarms) {
            if (a.meter == m && a.time.startsWith(day) && !texts.contains(a.text)) {
                texts.add(a.text);
            }
        }
        return texts.isEmpty() ? "无" : String.join("、", texts);
    }

    /** The valve after the meter's last successful valve operation up to time. */
    private String valve(Meter m, String time) {
        String state = "开";
        for (Event o : h.operations) {
            if (o.meter == m && o.time.compareTo(time) <= 0 && o.result.equals("成功") && o.text.endsWith("阀")) {
                state = o.text.equals("远程关阀") ? "关" : "开";
            }
        }
        return state;
    }

    private String areaName(Meter m) {
        return area(m.areaCode);
    }

    private String area(String code) {
        Store.Area a = h.area(code);
        return a == null ? "" : a.name;
    }

    private String gprsName(Meter m) {
        Store.Gprs g = h.gprs(m.gprsCode);
        return g == null ? "" : g.name;
    }

    /** The user's colour codes (Utils.getTextColor): AlarmColor for a row in alarm, RightColor otherwise. */
    private static String color(User u, boolean alarm) {
        String c = u.get(alarm ? "AlarmColor" : "RightColor");
        return c.isEmpty() ? (alarm ? "5" : "2") : c;
    }

    private static boolean in(String time, String from, String to) {
        from = from == null ? "" : from.trim();
        to = to == null ? "" : to.trim();
        return time.compareTo(from) >= 0
                && (to.isEmpty() || time.substring(0, Math.min(time.length(), to.length())).compareTo(to) <= 0);
    }

    static boolean like(String value, String filter) {
        return filter == null || filter.trim().isEmpty() || value.contains(filter.trim());
    }

    private static String first(Map<String, String> p, String... keys) {
        for (String k : keys) {
            if (p.get(k) != null && !p.get(k).trim().isEmpty()) {
                return p.get(k).trim();
            }
        }
        return "";
    }

    private static int number(String s, int otherwise) {
        try {
            return Integer.parseInt(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static int sign(Event c) {
        return c.kind.equals(History.REFUND) ? -1 : 1;
    }

    /** The charge's bill number; a seeded row's made from the row. */
    private static String billNo(Event c) {
        return !c.billNo.isEmpty() ? c.billNo : "B" + c.time.replaceAll("[^0-9]", "") + c.meter.id + c.id;
    }

    /** A payType code's name (02 支付宝, 03 微信, 06 营业厅, 07 云闪付). */
    static String pay(String code) {
        return name(PAY, code);
    }

    private static String name(String[] pairs, String code) {
        for (int k = 0; k < pairs.length; k += 2) {
            if (pairs[k].equals(code)) {
                return pairs[k + 1];
            }
        }
        return code;
    }

    static String num(double v) {
        return String.format("%.3f", v);
    }

    static String money(double v) {
        return String.format("%.2f", v);
    }
}
