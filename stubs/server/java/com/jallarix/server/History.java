// Part of the backend stand-in (see Server): what the meters recorded, seeded at start from Store's meters and users
// for the DAYS days before today (a fixed seed for each meter and seasons counted from the first day, so every start
// gives the same rows on the same day before today, and today's up to the current hour): hourly readings,
// alarms, charges (gas bought), the meters' IC-card reads, remote operations and the system log, plus each meter's
// attributes that Store.Meter lacks (Info). Home, MeterData and Ledger read it through of(store);
// balances and reports are computed from these rows when asked. Meter 10003 stopped reporting OFFLINE_HOURS hours ago.
package com.jallarix.server;

import com.jallarix.server.Store.Meter;
import com.jallarix.server.Store.User;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;

final class History {

    static final int DAYS = 730, OFFLINE_HOURS = 50;
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** Charge kinds (OpType): IC-card recharge, remote recharge, fee, refund. */
    static final String IC = "1", REMOTE = "2", FEE = "3", REFUND = "4";
    private static final String[] ALARMS = {"电池电压低", "通讯中断", "流量超上限", "阀门异常", "温度超限", "压力超限"};
    private static final Map<Store, History> ALL = new WeakHashMap<>();

    /** What the server keeps of a meter beyond Store.Meter. sailWay "1" sells money, "2" gas; icType "" = no card. */
    static final class Info {
        final String nameplate, spec, protocol, sailWay, cardNo, lng, lat;
        /** Server.issueCard may give the meter a card of another type. */
        String icType;
        final double price, coefficient, startMoney, startTotal;

        Info(Meter meter, int i) {
            nameplate = "JLX-" + meter.id;
            spec = i % 2 == 0 ? "G4" : "G2.5";
            icType = new String[]{"CNMCPU10", "CNMIC10", ""}[i % 3];
            protocol = icType.isEmpty() ? "GPRS远传" : "IC卡";
            sailWay = i % 3 == 1 ? "2" : "1";
            cardNo = icType.isEmpty() ? "" : String.format("8800%012d", Long.parseLong(meter.id));
            lng = String.format("%.6f", 108.940000 + 0.012 * i);
            lat = String.format("%.6f", 34.341000 + 0.007 * i);
            price = sailWay.equals("2") ? 3.00 : 2.80;
            coefficient = 1000;
            startMoney = 100;
            startTotal = 1000 * (i + 1);
        }
    }

    static final class Reading {
        final String time;
        final double bTotal, gTotal, bUse, gUse, t, pa;

        Reading(String time, double bTotal, double gTotal, double bUse, double gUse, double t, double pa) {
            this.time = time;
            this.bTotal = bTotal;
            this.gTotal = gTotal;
            this.bUse = bUse;
            this.gUse = gUse;
            this.t = t;
            this.pa = pa;
        }
    }

    /**
     * An alarm (text = what), a charge (kind, money, gas, payType, by = who paid; billNo its bill's, "" for a seeded
     * row), the meter reading its IC card (kind 插卡同步, the purchase read, count = purchases so far, total = money
     * bought so far) or a remote operation (text, by). IC charges are the card writes, remote charges the remote
     * recharge commands (MeterData lists them so).
     */
    static final class Event {
        final String id, time;
        final Meter meter;
        String kind = "", text = "", payType = "", by = "", result = "成功", billNo = "";
        double money, gas, total;
        int count;
        /** A charge paid from the meter's balance (Ledger): no new money, so bought leaves it out. */
        boolean fromBalance;

        Event(String id, String time, Meter meter) {
            this.id = id;
            this.time = time;
            this.meter = meter;
        }
    }

    static final class Log {
        final String time, system, userId, ip, operation;

        Log(String time, String system, String userId, String ip, String operation) {
            this.time = time;
            this.system = system;
            this.userId = userId;
            this.ip = ip;
            this.operation = operation;
        }
    }

    final Store store;
    final Map<Meter, Info> infos = new LinkedHashMap<>();
    final Map<Meter, List<Reading>> readings = new LinkedHashMap<>();
    final List<Event> alarms = new ArrayList<>(), charges = new ArrayList<>(), cards = new ArrayList<>(),
            operations = new ArrayList<>();
    /** Money taken from each meter's balance to pay bills (Ledger.payFromBalance), in yuan. */
    final Map<Meter, Double> paidFromBalance = new LinkedHashMap<>();
    final List<Log> logs = new ArrayList<>();
    private int nextId = 1;

    static History of(Store store) {
        synchronized (ALL) {
            return ALL.computeIfAbsent(store, History::new);
        }
    }

    private History(Store store) {
        this.store = store;
        Random r = new Random(20240601);
        LocalDateTime now = LocalDateTime.now().truncatedTo(ChronoUnit.HOURS);
        LocalDateTime first = now.toLocalDate().minusDays(DAYS).atStartOfDay();
        // Seeds whose last 30 days hold charges, card reads, alarms and remote operations of each kind the screens show.
        for (int i = 0; i < store.meters.size(); i++) {
            seed(store.meters.get(i), i, first, now, new Random(20250437 + i));
        }
        for (LocalDateTime d = first.toLocalDate().atTime(8, 0); d.isBefore(now); d = d.plusDays(1)) {
            for (User u : store.users) {
                if (!u.type.equals("1111") && r.nextInt(10) < 6) {
                    log(d.plusMinutes(r.nextInt(60)), u.id, "登录系统");
                }
            }
        }
        charges.sort((a, b) -> a.time.compareTo(b.time));
        cards.sort((a, b) -> a.time.compareTo(b.time));
        operations.sort((a, b) -> a.time.compareTo(b.time));
        alarms.sort((a, b) -> a.time.compareTo(b.time));
        logs.sort((a, b) -> a.time.compareTo(b.time));
    }

    /**
     * A meter's hourly readings; a purchase at 10:00 whenever the balance is low, its card read into the meter later;
     * alarms; time syncs and valve operations.
     */
    private void seed(Meter m, int i, LocalDateTime first, LocalDateTime now, Random r) {
        Info info = new Info(m, i);
        infos.put(m, info);
        List<Reading> list = new ArrayList<>();
        readings.put(m, list);
        User owner = store.user(m.userId);
        String payer = owner != null && owner.registered() ? owner.id : "3001";
        LocalDateTime last = m.id.equals("10003") ? now.minusHours(OFFLINE_HOURS) : now;
        double b = info.startTotal, g = info.startTotal * 0.98, bought = info.startMoney;
        int count = 0;
        double[] hourly = {.1, .1, .1, .1, .1, .3, 1, 1.2, .8, .4, .4, .6, .8, .4, .3, .3, .5, 1.3, 1.5, 1.2, .7, .4,
                .2, .1};
        for (LocalDateTime h = first; !h.isAfter(last); h = h.plusHours(1)) {
            long day = ChronoUnit.DAYS.between(first, h);
            double season = 1 + 0.6 * Math.cos(2 * Math.PI * (day - 15) / 365.0);
            double bUse = 0.09 * hourly[h.getHour()] * season * (0.6 + 0.8 * r.nextDouble()) * (i + 1);
            double t = 15 - 10 * Math.cos(2 * Math.PI * (day - 15) / 365.0) + 2 * r.nextDouble();
            double pa = 102 + r.nextDouble();
            double gUse = bUse * 101.325 / pa * (273.15 + t) / 293.15;
            b += bUse;
            g += gUse;
            list.add(new Reading(h.format(TIME), b, g, bUse, gUse, t, pa));
            if (h.getHour() == 10 && bought - (b - info.startTotal) * info.price < 40) {
                double money = 100 * (1 + r.nextInt(3));
                bought += money;
                Event c = charge(h.plusMinutes(r.nextInt(50)), m, info.icType.isEmpty() ? REMOTE : IC, money,
                        info.price, new String[]{"02", "03", "06", "07"}[r.nextInt(4)], payer);
                count++;
                if (r.nextInt(20) == 0) {
                    bought -= 50;
                    charge(h.plusMinutes(55), m, REFUND, 50, info.price, c.payType, payer);
                }
                LocalDateTime inserted = h.plusHours(2 + r.nextInt(8));
                if (!info.icType.isEmpty() && inserted.isBefore(now)) {
                    card(inserted, m, c, count, bought - info.startMoney);
                }
            }
            if (h.getHour() == 3 && r.nextInt(25) == 0) {
                Event a = new Event(id(), h.plusMinutes(r.nextInt(60)).format(TIME), m);
                a.text = ALARMS[r.nextInt(ALARMS.length)];
                a.result = h.isBefore(now.minusDays(2)) ? "已处理" : "未处理";
                alarms.add(a);
            }
            if (h.getDayOfMonth() == 1 && h.getHour() == 2) {
                operation(h, m, "远程校时", 0, "");
            }
            if (h.getHour() == 15 && r.nextInt(60 * 24) < 24) {
                Event o = operation(h, m, r.nextBoolean() ? "远程关阀" : "远程开阀", 0, "2001");
                o.result = r.nextInt(10) == 0 ? "失败" : "成功";
            }
        }
        if (last.isBefore(now)) {
            Event a = new Event(id(), last.plusHours(1).format(TIME), m);
            a.text = "通讯中断";
            a.result = "未处理";
            alarms.add(a);
        }
    }

    private Event charge(LocalDateTime time, Meter m, String kind, double money, double price, String payType,
            String by) {
        Event c = new Event(id(), time.format(TIME), m);
        c.kind = kind;
        c.money = money;
        c.gas = Math.round(money / price * 100) / 100.0;
        c.payType = payType;
        c.by = by;
        charges.add(c);
        return c;
    }

    private void card(LocalDateTime time, Meter m, Event charge, int count, double total) {
        Event e = new Event(id(), time.format(TIME), m);
        e.kind = "插卡同步";
        e.money = charge.money;
        e.gas = charge.gas;
        e.count = count;
        e.total = total;
        cards.add(e);
    }

    private Event operation(LocalDateTime time, Meter m, String text, double money, String by) {
        Event o = new Event(id(), time.format(TIME), m);
        o.text = text;
        o.money = money;
        o.by = by;
        operations.add(o);
        if (!by.isEmpty() && !by.equals(m.userId)) {
            log(time, by, text + " 计量点" + m.id);
        }
        return o;
    }

    /** A remote operation done now by user on meter (kept, and in the system log). */
    Event operate(Meter m, String text, User by) {
        return operation(LocalDateTime.now(), m, text, 0, by.id);
    }

    private void log(LocalDateTime time, String userId, String operation) {
        int n = Integer.parseInt(userId) % 89;
        logs.add(new Log(time.format(TIME), n % 2 == 0 ? "WEB" : "APP", userId, "192.168.1." + (10 + n), operation));
    }

    private String id() {
        return String.valueOf(nextId++);
    }

    Info info(Meter m) {
        return infos.get(m);
    }

    /** The meters a user sees: a customer (1111) his own, staff every meter. */
    List<Meter> meters(User u) {
        List<Meter> list = new ArrayList<>();
        for (Meter m : store.meters) {
            if (!u.type.equals("1111") || m.userId.equals(u.id)) {
                list.add(m);
            }
        }
        return list;
    }

    /** The meter of that id (or nameplate) if the user sees it, else null. */
    Meter meter(User u, String id) {
        for (Meter m : meters(u)) {
            if (m.id.equals(id == null ? "" : id.trim()) || info(m).nameplate.equals(id)) {
                return m;
            }
        }
        return null;
    }

    Store.Area area(String code) {
        for (Store.Area a : store.areas) {
            if (a.code.equals(code)) {
                return a;
            }
        }
        return null;
    }

    Store.Gprs gprs(String code) {
        for (Store.Gprs g : store.gprs) {
            if (g.code.equals(code)) {
                return g;
            }
        }
        return null;
    }

    /** The customer's name on a meter. */
    String customer(Meter m) {
        User u = store.user(m.userId);
        return u == null ? "" : u.get("DisplayName");
    }

    Reading latest(Meter m) {
        List<Reading> list = readings.get(m);
        return list.get(list.size() - 1);
    }

    /** Money paid for the meter's gas so far (charges less refunds), from the charge rows. */
    double bought(Meter m) {
        double s = 0;
        for (Event c : charges) {
            if (c.meter == m && !c.fromBalance) {
                s += c.kind.equals(REFUND) ? -c.money : c.money;
            }
        }
        return s;
    }

    /**
     * Money left on the meter: what was put on it less the gas used since the first reading, at its price, and less what
     * paid bills from it.
     */
    double remainMoney(Meter m) {
        Info info = info(m);
        return info.startMoney + bought(m) - (latest(m).bTotal - info.startTotal) * info.price
                - paidFromBalance.getOrDefault(m, 0.0);
    }
}
