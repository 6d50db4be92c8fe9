// Part of the backend stand-in (see Server): the fee side of the server's database: each meter's gas account (price,
// sale way and IC card from History.Info, balance from History.remainMoney), the gas bill owed, the purchases written
// to the customer's current IC card, the bills the app creates, invoice titles and invoice applications. A bill once
// applied is a charge row of History, so every report sees it. Money in fen, gas in 0.01 m³. Writes last as long as
// the process. Seeded: meter 10001 owes last month's gas bill (120.00); its second newest charge is invoiced, to
// customer C0001's personal invoice title. Each meter's current card was issued blank (purchase count 0).
package com.jallarix.server;

import com.jallarix.server.History.Event;
import com.jallarix.server.History.Info;
import com.jallarix.server.Store.Meter;
import com.jallarix.server.Store.User;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Ledger {

    /** A bill number: the time it was made and a serial. */
    static final DateTimeFormatter NO = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    /** Bill kinds, by the method that made the bill. */
    static final String IC = "IC", REMOTE = "REMOTE", SALE = "SALE";

    /**
     * A bill is made unpaid; the pay platform pays it (here only a test, through Server.payBill) or it is paid at once
     * when an operator takes the money at the hall ("06") or a customer pays from the balance ("06");
     * RemoteHallPrRechargeForApp applies it (WRITTEN but for IC bills, APPLIED until written to the card or rolled back).
     */
    enum State { UNPAID, PAID, CANCELLED, APPLIED, WRITTEN, ROLLED_BACK }

    static final class Account {
        final Meter meter;
        final Info info;
        /** The card number N, 16 digits: History's card number zero-padded on the left; "" = no card. */
        final String cardNo;
        /** "2" blocks selling (OtherSystemCharge). */
        String otherSystemCharge = "0";
        /** The gas bill owed (ChargeType 1), or null: then a payment is a deposit (ChargeType 2). */
        Fee fee;
        /** The purchases recorded for the current card: their count (the card's purchase count) and totals. */
        int count;
        long totalMoney, totalGas;
        /** CPU 2.0 card: the purse balance the card should hold after the server's last load, in fen. */
        long purse;

        Account(Meter meter, Info info) {
            this.meter = meter;
            this.info = info;
            this.cardNo = info.cardNo.isEmpty() ? "" : String.format("%16s", info.cardNo).replace(' ', '0');
        }

        BigDecimal price() {
            return BigDecimal.valueOf(info.price);
        }

        /** The gas money buys, rounded down, in 0.01 m³. */
        long gasFor(long money) {
            return BigDecimal.valueOf(money).divide(price(), 0, RoundingMode.DOWN).longValue();
        }

        /** The money gas costs, in fen. */
        long moneyFor(long gas) {
            return BigDecimal.valueOf(gas).multiply(price()).setScale(0, RoundingMode.HALF_UP).longValue();
        }
    }

    static final class Fee {
        final String id, date, remarks;
        long money;

        Fee(String id, String date, String remarks, long money) {
            this.id = id;
            this.date = date;
            this.remarks = remarks;
            this.money = money;
        }
    }

    static final class Bill {
        final String no, kind, meterId, userId, payType, payWay;
        final long money, gas;
        State state = State.UNPAID;
        /** The charge row once applied. */
        Event charge;
        /** IC: the card's purchase count once this bill is written, and the files computed for the write (name → hex). */
        int count;
        final Map<String, String> files = new LinkedHashMap<>();
        /** CPU 2.0 card: the purse balance before this bill's load, or -1 before the load. */
        long purseBefore = -1;
        /** Paid from the meter's balance (fromBalance). */
        boolean fromBalance;

        Bill(String no, String kind, String meterId, String userId, String payType, String payWay, long money, long gas) {
            this.no = no;
            this.kind = kind;
            this.meterId = meterId;
            this.userId = userId;
            this.payType = payType;
            this.payWay = payWay;
            this.money = money;
            this.gas = gas;
        }
    }

    /** An invoice application for a charge row. applyResult: "0" pending, "10" approved, "20" rejected, "30" invoiced. */
    static final class Invoice {
        String applyResult = "0", buyerType = "", invoiceNo = "", invoiceDate = "";
        final String printId;

        Invoice(String printId) {
            this.printId = printId;
        }
    }

    final Store store;
    final History history;
    final List<Account> accounts = new ArrayList<>();
    final Map<String, Bill> bills = new LinkedHashMap<>();
    /** Invoice applications by charge row id. */
    final Map<String, Invoice> invoices = new LinkedHashMap<>();
    /** Invoice titles by customer number: the getinvoiceToJson columns. */
    final Map<String, Map<String, String>> titles = new LinkedHashMap<>();
    /** Ids and serials; History numbers its rows from 1, these from 1000001. */
    private int serial = 1000000;

    Ledger(Store store) {
        this.store = store;
        this.history = History.of(store);
        for (Meter m : store.meters) {
            accounts.add(new Account(m, history.info(m)));
        }
        LocalDateTime now = LocalDateTime.now();
        Account a = account("10001");
        if (a != null) {
            LocalDateTime month = now.minusMonths(1);
            a.fee = new Fee("F" + next(), now.withDayOfMonth(1).toLocalDate().toString(),
                    month.getYear() + "年" + month.getMonthValue() + "月燃气费", fen("120.00"));
            User u = store.user(a.meter.userId);
            Map<String, String> t = new LinkedHashMap<>();
            t.put("BuyerInvoiceInfoID", "" + next());
            t.put("CustomerID", u.customerNo);
            t.put("TaxName", u.get("DisplayName"));
            t.put("Mobile", u.get("CellPhone"));
            t.put("Status", "1");
            t.put("UserID", u.id);
            t.put("CustomerInvoiceType", "10");
            List<Event> charges = charges(a.meter);
            if (charges.size() >= 2) {
                Event e = charges.get(charges.size() - 2);
                Invoice i = new Invoice("P" + next());
                i.applyResult = "30";
                i.buyerType = "10";
                i.invoiceNo = String.format("%08d", 44000000 + serial);
                i.invoiceDate = e.time.substring(0, 10);
                invoices.put(e.id, i);
                t.put("EditDate", e.time);
            }
            titles.put(u.customerNo, t);
        }
    }

    int next() {
        return ++serial;
    }

    Account account(String meterId) {
        for (Account a : accounts) {
            if (a.meter.id.equals(meterId == null ? "" : meterId.trim())) {
                return a;
            }
        }
        return null;
    }

    /** The account of meterId if user u may use it: a customer (1111) only his own meter. */
    Account account(User u, String meterId) {
        Account a = account(meterId);
        return a == null || (u.type.equals("1111") && !a.meter.userId.equals(u.id)) ? null : a;
    }

    /** The account whose current card is N, or null. */
    Account byCard(String cardNo) {
        for (Account a : accounts) {
            if (!a.cardNo.isEmpty() && a.cardNo.equalsIgnoreCase(cardNo)) {
                return a;
            }
        }
        return null;
    }

    /** The meter's balance as History computes it (its charges, this server's included, less the gas used), in fen. */
    long remain(Account a) {
        return Math.round(history.remainMoney(a.meter) * 100);
    }

    Bill newBill(String kind, Account a, User u, String payType, String payWay, long money, long gas) {
        String no = LocalDateTime.now().format(NO) + next();
        Bill b = new Bill(no, kind, a.meter.id, u.id, payType, payWay, money, gas);
        bills.put(no, b);
        return b;
    }

    /** The IC bill of this account applied but not yet written to the card, or null. */
    Bill pending(Account a) {
        for (Bill b : bills.values()) {
            if (b.kind.equals(IC) && b.meterId.equals(a.meter.id) && b.state == State.APPLIED) {
                return b;
            }
        }
        return null;
    }

    /** Records an applied bill as a charge row of History (kind History.IC, REMOTE or FEE). */
    void charge(Bill b, String kind) {
        Event e = new Event("" + next(), LocalDateTime.now().format(History.TIME), account(b.meterId).meter);
        e.kind = kind;
        e.money = b.money / 100.0;
        e.gas = b.gas / 100.0;
        e.payType = b.payType;
        e.by = b.userId;
        e.billNo = b.no;
        e.fromBalance = b.fromBalance;
        history.charges.add(e);
        b.charge = e;
    }

    /** The meter's charge rows, oldest first. */
    List<Event> charges(Meter m) {
        List<Event> list = new ArrayList<>();
        for (Event e : history.charges) {
            if (e.meter == m) {
                list.add(e);
            }
        }
        return list;
    }

    Event charge(String id) {
        for (Event e : history.charges) {
            if (e.id.equals(id)) {
                return e;
            }
        }
        return null;
    }

    /** The bill number of a charge row: its bill's, or (a row History seeded) one made from the row. */
    String billNo(Event e) {
        return !e.billNo.isEmpty() ? e.billNo : "B" + e.time.replaceAll("[^0-9]", "") + e.meter.id + e.id;
    }

    /** Undoes an IC bill applied but not written: the purchase and its charge row go. */
    void rollBack(Bill b) {
        Account a = account(b.meterId);
        a.count--;
        a.totalMoney -= b.money;
        a.totalGas -= b.gas;
        if (b.purseBefore >= 0) {
            a.purse = b.purseBefore;
        }
        history.charges.remove(b.charge);
        b.state = State.ROLLED_BACK;
        if (b.fromBalance) {
            history.paidFromBalance.merge(a.meter, -b.money / 100.0, Double::sum);
        }
    }

    /** A customer pays bill b from its meter's balance: paid at once, the balance falls by its money. */
    void payFromBalance(Bill b) {
        b.state = State.PAID;
        b.fromBalance = true;
        history.paidFromBalance.merge(account(b.meterId).meter, b.money / 100.0, Double::sum);
    }

    /** As the pay platform's notice: an unpaid bill becomes paid. */
    boolean pay(String billNo) {
        Bill b = bills.get(billNo);
        if (b == null || b.state != State.UNPAID) {
            return false;
        }
        b.state = State.PAID;
        return true;
    }

    /** The web pay platform's page of a bill (payUrl, site() + "pay/" + billNo): its number, money and state; or null. */
    String payPage(String billNo) {
        Bill b = bills.get(billNo);
        if (b == null) {
            return null;
        }
        String state = b.state == State.UNPAID ? "未支付" : b.state == State.CANCELLED ? "已取消" : "已支付";
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>支付</title></head><body><p>订单号：" + b.no
                + "</p><p>金额：" + yuan(b.money) + "元</p><p>" + state + "</p></body></html>";
    }

    /** The server's own address (as OkHttpUtils.ImageUrl): where its pay pages and invoice images are. */
    String site() {
        int i = store.appUrl.indexOf("/apk/");
        return i < 0 ? "" : store.appUrl.substring(0, i + 1);
    }

    /** Yuan as text → fen; throws NumberFormatException for anything else. */
    static long fen(String yuan) {
        if (yuan == null) {
            throw new NumberFormatException("null");
        }
        return new BigDecimal(yuan.trim().replace(",", "")).movePointRight(2).setScale(0, RoundingMode.HALF_UP)
                .longValueExact();
    }

    /** Fen (or 0.01 m³) → "12.30". */
    static String yuan(long fen) {
        return BigDecimal.valueOf(fen, 2).toPlainString();
    }

    /** A flat JSON object of text values, from name, value, name, value…. */
    static String object(String... nameValue) {
        StringBuilder b = new StringBuilder("{");
        for (int k = 0; k < nameValue.length; k += 2) {
            b.append(k == 0 ? "" : ",").append(Json.quote(nameValue[k])).append(':').append(Json.quote(nameValue[k + 1]));
        }
        return b.append('}').toString();
    }
}
