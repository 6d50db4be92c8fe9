// Part of the backend stand-in (see Server): buying gas and paying (server-api.md §2):
// the meter's account (SelectRemainMoneyByMeterId of wsg_meter.asmx), WSP_Fee.asmx's bills, the charge lists of
// wsc_record.asmx and WSI_InvoiceAPI.asmx's invoices, kept in Ledger (charges as History's rows). The pay platforms are
// not reached: a bill stays unpaid until a test pays it (Server.payBill), but an operator (3333) taking the money at
// the hall ("06") pays it at once, and so does a customer (1111) paying from the meter's balance ("06"; -6 when it is
// short). WeChat's order (payType 03) is made up from the bill, signed with no merchant's key; the app hands it to the
// WeChat SDK, which here reaches no WeChat app. MACs are not checked (server-api.md §0.5).
package com.jallarix.server;

import com.jallarix.server.History.Event;
import com.jallarix.server.Ledger.Account;
import com.jallarix.server.Ledger.Bill;
import com.jallarix.server.Ledger.Invoice;
import com.jallarix.server.Ledger.State;
import com.jallarix.server.Store.User;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Recharge {

    static final String FEE = "WSP_Fee.asmx", METER = "wsg_meter.asmx", RECORD = "wsc_record.asmx",
            INVOICE = "WSI_InvoiceAPI.asmx";
    /** Result codes the app maps (OkHttpUtils.getresult). */
    static final String FAILED = "40001014", USED = "40001016", NO_ORDER = "99", NO_CARD = "40001012", BUSY = "1010",
            NOT_ALLOWED = "-2", COUNT = "30013", SHORT = "-6";
    static final String[] FLOW = {"AreaName", "GPRSName", "MeterID", "MeterName", "MeterSpec", "SailWay", "Code",
            "RemainMoney", "GasPrice", "ICType", "UserName", "UserAddr", "MeterNo", "OtherSystemCharge", "UseMoney",
            "ChargeType", "ChargeDate", "Remarks", "ChargeID", "CustomerName", "TextColor"};
    /** The getinvoiceToJson columns. */
    static final String[] TITLE = {"BuyerInvoiceInfoID", "CustomerID", "TaxName", "TaxNo", "Address", "Tel", "Mobile",
            "BankName", "BankNo", "OrgID", "Email", "Status", "Remarks", "UserID", "EditDate", "PersonTaxName",
            "CustomerInvoiceType"};
    private static final int ROWS = 20;

    private final Store store;
    private final Ledger ledger;

    private Recharge(Ledger ledger) {
        this.store = ledger.store;
        this.ledger = ledger;
    }

    static void addTo(Server server, Ledger ledger) {
        Recharge r = new Recharge(ledger);
        server.add(METER, "SelectRemainMoneyByMeterId", r.checked((p, u, a) -> r.selectRemainMoney(a)));
        server.add(FEE, "CaulateGasOrMoney", r.checked((p, u, a) -> r.caulateGasOrMoney(p, a)));
        server.add(FEE, "CreateICBillForApp", r.checked((p, u, a) -> r.create(p, u, a, Ledger.IC)));
        server.add(FEE, "CreateRemoteChargeForApp", r.checked((p, u, a) -> r.create(p, u, a, Ledger.REMOTE)));
        server.add(FEE, "CreateSaleChargeForApp", r.checked((p, u, a) -> r.create(p, u, a, Ledger.SALE)));
        server.add(FEE, "GetRemoteChargePayResultForApp", r::payResult);
        server.add(FEE, "RemoteHallPrRechargeForApp", r::remoteHallPrRecharge);
        server.add(FEE, "CancelPayByBillNo", r::cancelPay);
        server.add(RECORD, "SelectICChargeDetailListForApp", r.checked((p, u, a) -> r.chargeList(p, a, false)));
        server.add(RECORD, "SelectAppReportICChargeDetailListForApp", r.checked((p, u, a) -> r.chargeList(p, a, true)));
        server.add(INVOICE, "InvoiceApply", r::invoiceApply);
        server.add(INVOICE, "CheckInvioce", r::checkInvoice);
        server.add(INVOICE, "GetInvoiceInfo", r::getInvoiceInfo);
        server.add(INVOICE, "AddOrUpdateInvoiceInfo", r::addOrUpdateInvoiceInfo);
    }

    /** The answer to a request on meterId by userId, once checked. */
    private interface OnAccount {
        Reply answer(Map<String, String> p, User u, Account a);
    }

    /** Refuses a request unless its user is known and may use its meter (Ledger.account), else answers it. */
    private Server.Handler checked(OnAccount then) {
        return p -> {
            User u = store.user(p.get("userId"));
            if (u == null) {
                return new Reply(Accounts.NO_USER);
            }
            Account a = ledger.account(u, p.get("meterId"));
            return a == null ? new Reply(FAILED) : then.answer(p, u, a);
        };
    }

    /** The meter's account as FlowMeterinfo reads it (row 0); MeterNo is the IC card's number, UseMoney the bill owed. */
    private Reply selectRemainMoney(Account a) {
        User c = store.user(a.meter.userId);
        String addr = c.get("Address").isEmpty() ? area(a) : c.get("Address");
        Ledger.Fee f = a.fee;
        String[] row = {area(a), gprs(a), a.meter.id, a.meter.name, a.info.spec, a.info.sailWay, a.meter.id,
                Ledger.yuan(ledger.remain(a)), price(a), a.info.icType, c.get("DisplayName"), addr, a.info.cardNo,
                a.otherSystemCharge, f == null ? "" : Ledger.yuan(f.money), f == null ? "2" : "1", f == null ? "" : f.date,
                f == null ? "" : f.remarks, f == null ? "" : f.id, c.get("DisplayName"), "2"};
        return new Reply("0").json("jsonList", Json.table(FLOW, rows(row)));
    }

    /**
     * type 1 (IC) and 2 (remote): gas from buyMoney, or money from buyGas, at the meter's price; type 4 pays the fee owed
     * (at most what is owed), type 3 deposits buyMoney. payMoney is what the customer pays.
     */
    private Reply caulateGasOrMoney(Map<String, String> p, Account a) {
        String type = p.getOrDefault("type", "");
        String buyGas = p.getOrDefault("buyGas", "");
        long money, gas = 0;
        try {
            if (type.equals("3") || type.equals("4")) {
                money = Ledger.fen(p.get("buyMoney"));
                if (type.equals("4")) {
                    if (a.fee == null) {
                        return new Reply(FAILED);
                    }
                    money = Math.min(money, a.fee.money);
                }
            } else if (!buyGas.isEmpty()) {
                gas = Ledger.fen(buyGas);
                money = a.moneyFor(gas);
            } else {
                money = Ledger.fen(p.get("buyMoney"));
                gas = a.gasFor(money);
            }
        } catch (NumberFormatException | ArithmeticException e) {
            return new Reply(FAILED);
        }
        if (money <= 0) {
            return new Reply(FAILED);
        }
        boolean fee = type.equals("3") || type.equals("4");
        return new Reply("0").add("buyMoney", Ledger.yuan(money)).add("buyGas", fee ? "" : Ledger.yuan(gas))
                .add("payMoney", Ledger.yuan(money));
    }

    /** Makes an unpaid bill of saleMoney (gas: reChargeValue when the meter sells by gas, else saleMoney's worth). */
    private Reply create(Map<String, String> p, User u, Account a, String kind) {
        if (kind.equals(Ledger.SALE) && a.otherSystemCharge.equals("2")) {
            return new Reply(NOT_ALLOWED);
        }
        if (kind.equals(Ledger.IC) && a.info.icType.isEmpty()) {
            return new Reply(NO_CARD);
        }
        if (ledger.pending(a) != null) {
            return new Reply(BUSY);
        }
        long money, gas = 0;
        try {
            money = Ledger.fen(p.get("saleMoney"));
            if (!kind.equals(Ledger.SALE)) {
                gas = a.info.sailWay.equals("2") ? Ledger.fen(p.get("reChargeValue")) : a.gasFor(money);
            }
        } catch (NumberFormatException | ArithmeticException e) {
            return new Reply(NO_ORDER);
        }
        if (money <= 0 || gas < 0) {
            return new Reply(NO_ORDER);
        }
        String payType = p.getOrDefault("payType", "");
        String payWay = p.getOrDefault("payWay", "");
        boolean fromBalance = u.type.equals("1111") && payType.equals("06");
        if (fromBalance && ledger.remain(a) < money) {
            return new Reply(SHORT);
        }
        Bill b = ledger.newBill(kind, a, u, payType, payWay, money, gas);
        if (u.type.equals("3333") && payType.equals("06")) {
            b.state = State.PAID;
        } else if (fromBalance) {
            ledger.payFromBalance(b);
        }
        String payUrl = b.state != State.UNPAID || !payWay.equals("Native") ? ""
                : payType.equals("03") ? weChatOrder(b) : ledger.site() + "pay/" + b.no;
        return new Reply("0").add("payUrl", payUrl).add("billNo", b.no).add("rollBackStr", "")
                .add("buyMoney", Ledger.yuan(money)).add("buyGas", kind.equals(Ledger.SALE) ? "" : Ledger.yuan(gas))
                .add("payMoney", Ledger.yuan(money));
    }

    /** "1" paid, "0" not yet, "99" no such bill of this user, "-8" cancelled (a code getresult has no toast for). */
    private Reply payResult(Map<String, String> p) {
        Bill b = ledger.bills.get(p.getOrDefault("billNo", ""));
        if (b == null || !b.userId.equals(p.get("userId"))) {
            return new Reply(NO_ORDER).add("result", "").add("err", "交易不存在");
        }
        switch (b.state) {
            case UNPAID:
                return new Reply("0").add("result", "未支付").add("err", "");
            case CANCELLED:
                return new Reply("-8").add("result", "已取消").add("err", "订单已取消");
            default:
                return new Reply("1").add("result", "已支付").add("err", "");
        }
    }

    /**
     * Applies a paid bill as a charge row: remote → the meter's balance; fee → the gas bill owed (opType 1, chargeId) or a
     * deposit; IC → one more purchase for the card read into cardJson, to be written next (rollBackStr names it for
     * ICRechargeRollBack).
     */
    private Reply remoteHallPrRecharge(Map<String, String> p) {
        Bill b = ledger.bills.get(p.getOrDefault("billNo", ""));
        if (b == null || !b.meterId.equals(p.get("meterID"))) {
            return new Reply(FAILED);
        }
        if (b.state != State.PAID) {
            return new Reply(b.state == State.UNPAID || b.state == State.CANCELLED ? FAILED : USED);
        }
        Account a = ledger.account(b.meterId);
        String rollBack = "";
        if (b.kind.equals(Ledger.IC)) {
            Map<String, String> card;
            try {
                card = Json.object(p.get("cardJson"));
            } catch (RuntimeException e) {
                return new Reply(NO_CARD);
            }
            if (!a.cardNo.equals(card.get("cardNo"))) {
                return new Reply(NO_CARD);
            }
            if (!String.valueOf(a.count).equals(card.get("count"))) {
                return new Reply(COUNT);
            }
            a.count++;
            a.totalMoney += b.money;
            a.totalGas += b.gas;
            b.count = a.count;
            b.state = State.APPLIED;
            ledger.charge(b, History.IC);
            rollBack = Ledger.object("billNo", b.no, "meterId", b.meterId, "cardNo", a.cardNo, "count", "" + b.count);
        } else {
            if (b.kind.equals(Ledger.SALE) && a.fee != null && p.getOrDefault("opType", "").equals("1")
                    && a.fee.id.equals(p.get("chargeId"))) {
                a.fee.money -= b.money;
                if (a.fee.money <= 0) {
                    a.fee = null;
                }
            }
            b.state = State.WRITTEN;
            ledger.charge(b, b.kind.equals(Ledger.REMOTE) ? History.REMOTE : History.FEE);
        }
        return new Reply("0").add("rollBackStr", rollBack);
    }

    private Reply cancelPay(Map<String, String> p) {
        Bill b = ledger.bills.get(p.getOrDefault("billNo", ""));
        if (b == null || !b.userId.equals(p.get("userId"))) {
            return new Reply(FAILED);
        }
        if (b.state != State.UNPAID && b.state != State.CANCELLED) {
            return new Reply(USED);
        }
        b.state = State.CANCELLED;
        return new Reply("0");
    }

    /**
     * PAGED (rowNum = page of 20): the meter's header and its charge rows from startDate to endDate, newest first; the
     * transaction report adds the invoice cells (ChargeType = History's kind, ID = the row's id).
     */
    private Reply chargeList(Map<String, String> p, Account a, boolean report) {
        String start = p.getOrDefault("startDate", "");
        String end = p.getOrDefault("endDate", "");
        List<Event> found = new ArrayList<>();
        for (Event e : ledger.charges(a.meter)) {
            String t = e.time.substring(0, Math.min(e.time.length(), Math.max(end.length(), 10)));
            if (e.time.compareTo(start) >= 0 && (end.isEmpty() || t.compareTo(end) <= 0)) {
                found.add(0, e);
            }
        }
        int page;
        try {
            page = Math.max(1, Integer.parseInt(p.getOrDefault("rowNum", "1").trim()));
        } catch (NumberFormatException e) {
            page = 1;
        }
        User c = store.user(a.meter.userId);
        String[] head = {"计量点名称", "计量点编号", "客户名称", "卡号", "气价(元/方)", "余额(元)"};
        String[] top = {a.meter.name, a.meter.id, c.get("DisplayName"), a.info.cardNo, price(a), Ledger.yuan(ledger.remain(a))};
        String[] columns = report
                ? new String[] {"交易时间", "单号", "交易类型", "金额(元)", "气量(方)", "支付方式", "ApplyResult", "IsApply",
                        "ChargeType", "ID", "PrintRecordID", "CustomerID", "TextColor"}
                : new String[] {"交易时间", "单号", "交易类型", "充值金额(元)", "充值气量(方)", "气价(元/方)", "支付方式", "TextColor"};
        List<String[]> rows = new ArrayList<>();
        for (int k = (page - 1) * ROWS; k < Math.min(found.size(), page * ROWS); k++) {
            Event e = found.get(k);
            int sign = e.kind.equals(History.REFUND) ? -1 : 1;
            String money = Ledger.yuan(sign * Math.round(e.money * 100));
            String gas = Ledger.yuan(sign * Math.round(e.gas * 100));
            if (report) {
                Invoice i = ledger.invoices.get(e.id);
                rows.add(new String[] {e.time, ledger.billNo(e), kindName(e.kind), money, gas, payName(e.payType),
                        i == null ? "" : i.applyResult, invoiceable(e) ? "1" : "0", e.kind, e.id, i == null ? "" : i.printId,
                        c.customerNo, "2"});
            } else {
                rows.add(new String[] {e.time, ledger.billNo(e), kindName(e.kind), money, gas, price(a), payName(e.payType),
                        "2"});
            }
        }
        return new Reply("0").json("meterJsonList", Json.table(head, rows(top))).json("dataJsonList", Json.table(columns, rows))
                .add("totalRows", "" + found.size());
    }

    /** Applies for the invoice of charge row recordId: pending ("0") until the tax office's review, not modelled. */
    private Reply invoiceApply(Map<String, String> p) {
        User u = store.user(p.get("userId"));
        if (u == null) {
            return new Reply(Accounts.NO_USER);
        }
        Event e = ledger.charge(p.getOrDefault("recordId", ""));
        if (e == null || ledger.account(u, e.meter.id) == null || !invoiceable(e)) {
            return new Reply(FAILED);
        }
        Invoice i = ledger.invoices.get(e.id);
        if (i != null && !i.applyResult.equals("20")) {
            return new Reply(USED);
        }
        i = new Invoice("P" + ledger.next());
        i.buyerType = p.getOrDefault("buyerType", "");
        ledger.invoices.put(e.id, i);
        return new Reply("0");
    }

    /** The invoice of an application; ImageUrl once invoiced (the image is under the server's /, not served). */
    private Reply checkInvoice(Map<String, String> p) {
        if (store.user(p.get("userId")) == null) {
            return new Reply(Accounts.NO_USER);
        }
        for (Map.Entry<String, Invoice> x : ledger.invoices.entrySet()) {
            Invoice i = x.getValue();
            Event e = ledger.charge(x.getKey());
            if (e != null && i.printId.equals(p.get("printRecordId"))) {
                Map<String, String> t = ledger.titles.get(store.user(e.meter.userId).customerNo);
                boolean done = i.applyResult.equals("30");
                String[] columns = {"发票号码", "开票日期", "购方名称", "金额(元)", "状态", "ImageUrl"};
                String[] row = {i.invoiceNo, i.invoiceDate, t == null ? "" : t.getOrDefault("TaxName", ""),
                        Ledger.yuan(Math.round(e.money * 100)), done ? "已开票" : "审核中",
                        done ? ledger.site() + "Invoice/" + i.invoiceNo + ".png" : ""};
                return new Reply("0").json("result", Json.table(columns, rows(row)));
            }
        }
        return new Reply(FAILED);
    }

    /** The customer's invoice title, or none (the ColumnName and DataType rows only). */
    private Reply getInvoiceInfo(Map<String, String> p) {
        User u = store.user(p.get("userId"));
        if (u == null) {
            return new Reply(Accounts.NO_USER);
        }
        String customer = p.getOrDefault("customerId", "");
        if (u.type.equals("1111") && !u.customerNo.equals(customer)) {
            return new Reply(FAILED);
        }
        List<String[]> rows = new ArrayList<>();
        Map<String, String> t = ledger.titles.get(customer);
        if (t != null) {
            String[] row = new String[TITLE.length];
            for (int k = 0; k < row.length; k++) {
                row[k] = t.getOrDefault(TITLE[k], "");
            }
            row[15] = "10".equals(t.get("CustomerInvoiceType")) ? t.getOrDefault("TaxName", "") : "";
            rows.add(row);
        }
        return new Reply("0").json("result", Json.table(TITLE, rows));
    }

    /** Keeps the title dataJson gives for its CustomerID (one a customer); BuyerInvoiceInfoID "" makes a new one. */
    private Reply addOrUpdateInvoiceInfo(Map<String, String> p) {
        User u = store.user(p.get("userId"));
        if (u == null) {
            return new Reply(Accounts.NO_USER);
        }
        Map<String, String> j;
        try {
            j = Json.object(p.get("dataJson"));
        } catch (RuntimeException e) {
            return new Reply(FAILED);
        }
        String customer = j.getOrDefault("CustomerID", "");
        boolean known = false;
        for (User c : store.users) {
            known |= !customer.isEmpty() && c.customerNo.equals(customer);
        }
        if (!known || (u.type.equals("1111") && !u.customerNo.equals(customer))) {
            return new Reply(FAILED);
        }
        Map<String, String> t = ledger.titles.computeIfAbsent(customer, k -> new LinkedHashMap<>());
        for (String c : TITLE) {
            if (j.containsKey(c)) {
                t.put(c, j.get(c));
            }
        }
        if (t.getOrDefault("BuyerInvoiceInfoID", "").isEmpty()) {
            t.put("BuyerInvoiceInfoID", "" + ledger.next());
        }
        t.put("CustomerID", customer);
        t.put("UserID", u.id);
        t.put("Status", "1");
        t.put("EditDate", LocalDateTime.now().format(History.TIME));
        return new Reply("0");
    }

    /**
     * WeChat's app-pay order for b, as the app reads payUrl: appid the setting server.wechat.appid, the other values from
     * the bill, signed as WeChat signs them (MD5 of the sorted pairs) with no merchant's key.
     */
    private static String weChatOrder(Bill b) {
        long time = LocalDateTime.parse(b.no.substring(0, 14), Ledger.NO).atZone(ZoneId.systemDefault()).toEpochSecond();
        String[] nv = {"appid", System.getProperty("server.wechat.appid", "wx0000000000000000"),
                "noncestr", Integer.toHexString(b.no.hashCode()), "package", "Sign=WXPay", "partnerid", "0000000000",
                "prepayid", "wx" + b.no, "timestamp", "" + time, "sign", ""};
        StringBuilder pairs = new StringBuilder();
        for (int k = 0; k < nv.length - 2; k += 2) {
            pairs.append(k == 0 ? "" : "&").append(nv[k]).append('=').append(nv[k + 1]);
        }
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(pairs.toString().getBytes(StandardCharsets.UTF_8));
            nv[nv.length - 1] = String.format("%032X", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        return Ledger.object(nv);
    }

    private String area(Account a) {
        for (Store.Area x : store.areas) {
            if (x.code.equals(a.meter.areaCode)) {
                return x.name;
            }
        }
        return "";
    }

    private String gprs(Account a) {
        for (Store.Gprs g : store.gprs) {
            if (g.code.equals(a.meter.gprsCode)) {
                return g.name;
            }
        }
        return "";
    }

    private static String price(Account a) {
        return a.price().setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** A paid charge (not a refund) may be invoiced. */
    private static boolean invoiceable(Event e) {
        return !e.kind.equals(History.REFUND) && e.result.equals("成功");
    }

    private static String kindName(String kind) {
        switch (kind) {
            case History.IC: return "IC卡充值";
            case History.REMOTE: return "远程充值";
            case History.FEE: return "缴费";
            default: return "退购";
        }
    }

    private static String payName(String payType) {
        switch (payType) {
            case "02": return "支付宝";
            case "03": return "微信";
            case "06": return "营业厅";
            case "07": return "云闪付";
            default: return payType;
        }
    }

    private static List<String[]> rows(String[] row) {
        List<String[]> rows = new ArrayList<>();
        rows.add(row);
        return rows;
    }
}
