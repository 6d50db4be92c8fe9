// Part of the backend stand-in (see Server): the IC-card methods of WSC_Card.asmx, WSP_Card.asmx's CheckCard and
// WSP_Fee.asmx's ICRechargeResultSuccess and ICRechargeRollBack (server-api.md §2). What a
// card holds is checked against the meter's account (Ledger); the card's next contents are computed from the meter,
// the bill and what the card holds; the APDUs returned (cmd, cmd01, cmd02) are what the app sends on to the card.
//
// The user cards, as a device stand-in must hold them. Hex uppercase; numbers unsigned big-endian; money in fen, gas
// in 0.01 m³, price in 0.0001 yuan/m³; dates as BCD digits; "sum" = the sum of the bytes before it, mod 256.
//   N (8 bytes BCD) = the card number: History's card number for the meter, zero-padded to 16 digits. The reader's
//     reset answer (120006001200000000) ends with N and 9000. K (8) = DES-ECB of N under MASTER.
//     MAC(key, icv, data) = DES CBC-MAC from icv over data + 80 00.. to a multiple of 8 (ISO/IEC 9797-1 padding 2),
//     its first 4 bytes.
//   Purchase record R (46 bytes): N | meter id 8 BCD (zero-padded) | purchase count 2 | total money 4 | total gas 4 |
//     this money 4 | this gas 4 | sale way 1 (1 money, 2 gas) | price 4 | written yyyyMMddHHmmss 7 BCD.
//   SLE4442 (CNMIC10): main memory bytes 32..196 (165) = R, then bytes the server keeps as they are, then sum.
//     PSC = K's first 3 bytes.
//   CPU 1.0 (CNMCPU10, CNMCPU20): MF 3F00 EF SFI 0A (100 bytes) = N | type (10 or 20) | zeros. DF 3F02 EF SFI 01
//     (128) = R .. sum (byte 127); EF SFI 02 (128) = meter id 8 BCD | sale way 1 | price 4 | written 7 BCD .. sum.
//     EF 01 and 02 are written only after EXTERNAL AUTHENTICATE 00 82 00 00 08 + DES-ECB(K, the last 8-byte
//     challenge) since the reset, by secure messaging (below).
//   CPU 2.0 (CNMCPU30, CNMCPU31): ADF 3F01 with an e-purse (GET BALANCE 80 5C 00 02 04: the balance, "File02");
//     EF SFI 15 (31) = N | meter id 16 ASCII, space-padded | type (30 or 31) | zeros; EF SFI 1E (8) = purchase count 2 |
//     total money 4 | sale way 1 | sum; EF SFI 08 (8) = the last load's money 4 | its date yyMMdd 3 BCD | sum;
//     EF SFI 05 (65), 0A (100), 0C (185): the meter's, not read here.
//     Load: INITIALIZE FOR LOAD 80 50 00 02 0B 01 amount(4) terminal(6) → balance(4) online count(2) 01 00 random(4)
//     MAC1(4) 9000, with SK = DES-ECB(K, random | online count | 80 00) and MAC1 = MAC(SK, 0, balance | amount | 02);
//     CREDIT FOR LOAD 80 52 00 00 0B date(4) time(3) MAC2(4), MAC2 = MAC(SK, 0, amount | 02 | date | time) → the purse
//     gains amount, online count + 1, TAC(4) 9000.
//     Purchase: INITIALIZE FOR PURCHASE 80 50 01 02 0B 01 amount(4) terminal(6) → balance(4) offline count(2) 000000
//     01 00 random(4) 9000; DEBIT FOR PURCHASE 80 54 01 00 0F serial(4) date(4) time(3) MAC1(4), SK = DES-ECB(K,
//     random | offline count | serial's last 2 bytes), MAC1 = MAC(SK, 0, amount | 06 | date | time) → the purse loses
//     amount, offline count + 1, TAC(4) MAC2(4) 9000.
//   Secure messaging: UPDATE BINARY 04 D6 (80 + SFI) 00 Lc data MAC, Lc = data + 4, MAC = MAC(K, the last 4-byte
//     challenge + 00000000, 04 D6 P1 P2 Lc | data); a challenge serves until the next GET CHALLENGE or reset.
//   As issued: R = N then zeros (count 0); CPU 2.0 EF 1E and 08 zeros; the purse 0; every sum set.
//   A card answers 9000 to a right command; TACs are not checked here.
// Seeded (History.Info): meter 10001 has a CPU 1.0 card, 10002 an SLE4442 card, none a CPU 2.0 card (a test makes
// 10001's one with Server.issueCard: a fourth meter would show in every staff list).
// A read while an IC purchase waits for its card write settles it: written if the card has it, else rolled back.
package com.jallarix.server;

import com.jallarix.server.Ledger.Account;
import com.jallarix.server.Ledger.Bill;
import com.jallarix.server.Ledger.State;
import com.jallarix.server.Store.User;
import java.io.ByteArrayOutputStream;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Map;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class Cards {

    static final String CARD = "WSC_Card.asmx", CHECK = "WSP_Card.asmx";
    /** The issuer's key the card keys K come from. */
    static final String MASTER = "A1C3E5F7092B4D6F";
    /** Result codes the app maps (OkHttpUtils.getresult). */
    static final String NOT_OURS = "30003000", READ_FAILED = "30004", WRONG_TYPE = "30029", NOT_GENUINE = "30030";
    static final String V1 = "CNMCPU10 CNMCPU20", V2 = "CNMCPU30 CNMCPU31", SLE4442 = "CNMIC10";

    /** A write step for bill b of account a. */
    private interface Step {
        Reply run(Map<String, String> p, Bill b, Account a);
    }

    /** What a card holds, as far as the server reads it. */
    private static final class Card {
        final String cardNo;
        int count;
        long money, gas, balance;

        Card(String cardNo) {
            this.cardNo = cardNo;
        }
    }

    private final Store store;
    private final Ledger ledger;

    private Cards(Ledger ledger) {
        this.store = ledger.store;
        this.ledger = ledger;
    }

    static void addTo(Server server, Ledger ledger) {
        Cards c = new Cards(ledger);
        server.add(CARD, "Read4442CardData", c::read4442);
        server.add(CARD, "Write4442CardData", p -> c.write(p, SLE4442, c::write4442));
        server.add(CARD, "ReadCPUV1CardData", c::readV1);
        server.add(CARD, "WriteCPUV1CardData", p -> c.write(p, V1, c::writeV1));
        server.add(CARD, "CheckCPUV1File", c::checkV1File);
        server.add(CARD, "WriteCPUV1File01", p -> c.write(p, V1, c::writeV1File01));
        server.add(CARD, "ReadCPUV2CardData", c::readV2);
        server.add(CARD, "WriteCPUV2CardData", p -> c.write(p, V2, c::writeV2));
        server.add(CARD, "CashCNCard02File", p -> c.write(p, V2, c::cash02));
        server.add(CARD, "WriteCNCard02File", p -> c.write(p, V2, c::write02));
        server.add(CARD, "WriteCNCard08File", p -> c.write(p, V2, (q, b, a) -> c.writeFile(q, b, a, "file08", "File08",
                0x08)));
        server.add(CARD, "WriteCNCard1eFile", p -> c.write(p, V2, (q, b, a) -> c.writeFile(q, b, a, "file1e", "File1E",
                0x1E)));
        server.add(Recharge.FEE, "ICRechargeResultSuccess", c::resultSuccess);
        server.add(Recharge.FEE, "ICRechargeRollBack", c::rollBack);
        server.add(CHECK, "CheckCard", c::checkCard);
    }

    // ---- reading: data (4442 memory) or dataJson (CPU files) → resultJson (given back to the write) and cardJson

    private Reply read4442(Map<String, String> p) {
        byte[] image = unhex(p.get("data"));
        if ((image == null || image.length != 165) && p.containsKey("dataJson")) {
            return read(p, V1, v1(json(p.get("dataJson"))));
        }
        return read(p, SLE4442, image == null || image.length != 165 || !summed(image) ? null : record(image));
    }

    private Reply readV1(Map<String, String> p) {
        return read(p, V1, v1(json(p.get("dataJson"))));
    }

    private Reply readV2(Map<String, String> p) {
        return read(p, V2, v2(json(p.get("dataJson"))));
    }

    private Reply read(Map<String, String> p, String types, Card c) {
        User u = store.user(p.get("userId"));
        if (u == null) {
            return new Reply(Accounts.NO_USER);
        }
        Account a = ledger.account(u, p.get("meterId"));
        if (a == null) {
            return new Reply(Recharge.FAILED);
        }
        if (c == null) {
            return new Reply(READ_FAILED);
        }
        Account owner = ledger.byCard(c.cardNo);
        if (owner == null) {
            return new Reply(NOT_OURS);
        }
        if (owner != a) {
            return new Reply(Recharge.NO_CARD);
        }
        if (!types.contains(a.info.icType)) {
            return new Reply(WRONG_TYPE);
        }
        Bill b = ledger.pending(a);
        if (b != null && c.count == b.count) {
            b.state = State.WRITTEN;
        } else if (b != null) {
            ledger.rollBack(b);
        }
        if (c.count != a.count) {
            return new Reply(Recharge.COUNT);
        }
        return new Reply("0").json("resultJson", Ledger.object("cardNo", c.cardNo, "meterId", a.meter.id, "icType",
                a.info.icType, "count", "" + c.count, "totalMoney", Ledger.yuan(c.money), "totalGas", Ledger.yuan(c.gas),
                "balance", Ledger.yuan(c.balance)))
                .json("cardJson", Ledger.object("cardNo", c.cardNo, "meterId", a.meter.id, "count", "" + c.count));
    }

    // ---- writing: the bill (applied, not yet written) and the card as read give the new contents

    /** data: {file: the 165 bytes from address 32, pwd: the PSC}. */
    private Reply write4442(Map<String, String> p, Bill b, Account a) {
        byte[] image = unhex(p.get("fileData"));
        Card c = image == null || image.length != 165 || !summed(image) ? null : record(image);
        Reply bad = check(a, b, c);
        if (bad != null) {
            return bad;
        }
        System.arraycopy(record(a, b, c), 0, image, 0, 46);
        String file = hex(sum(image));
        b.files.put("file", file);
        return new Reply("0").json("data", Ledger.object("file", file, "pwd", hex(Arrays.copyOf(key(a.cardNo), 3))));
    }

    /** cmdJson: the new File01 and File02 (kept with the bill for WriteCPUV1File01). */
    private Reply writeV1(Map<String, String> p, Bill b, Account a) {
        Map<String, String> files = json(p.get("dataFile"));
        Card c = v1(files);
        Reply bad = check(a, b, c);
        if (bad != null) {
            return bad;
        }
        byte[] f01 = unhex(files.get("File01"));
        System.arraycopy(record(a, b, c), 0, f01, 0, 46);
        byte[] f02 = unhex(files.get("File02"));
        if (f02 == null || f02.length != 128) {
            return new Reply(READ_FAILED);
        }
        System.arraycopy(settings(a), 0, f02, 0, 20);
        b.files.put("File01", hex(sum(f01)));
        b.files.put("File02", hex(sum(f02)));
        return new Reply("0").json("cmdJson", Ledger.object("File01", b.files.get("File01"), "File02",
                b.files.get("File02")));
    }

    /** cmd: EXTERNAL AUTHENTICATE for the 8-byte challenge random. */
    private Reply checkV1File(Map<String, String> p) {
        User u = store.user(p.get("userId"));
        if (u == null) {
            return new Reply(Accounts.NO_USER);
        }
        Account a = ledger.account(u, p.get("meterId"));
        if (a == null) {
            return new Reply(Recharge.FAILED);
        }
        if (ledger.byCard(p.get("cardNo")) != a) {
            return new Reply(ledger.byCard(p.get("cardNo")) == null ? NOT_OURS : Recharge.NO_CARD);
        }
        byte[] random = unhex(p.get("random"));
        if (random == null || random.length != 8) {
            return new Reply(READ_FAILED);
        }
        return new Reply("0").add("cmd", "0082000008" + hex(des(key(a.cardNo), random)));
    }

    /** cmdJson: cmd01 and cmd02 write the bill's File01 and File02 under the 4-byte challenge random. */
    private Reply writeV1File01(Map<String, String> p, Bill b, Account a) {
        String f01 = b.files.get("File01");
        byte[] random = unhex(p.get("random"));
        if (f01 == null || !f01.equalsIgnoreCase(p.get("file01"))) {
            return new Reply(Recharge.FAILED);
        }
        if (random == null || random.length != 4) {
            return new Reply(READ_FAILED);
        }
        byte[] k = key(a.cardNo);
        return new Reply("0").json("resultJson", Ledger.object("File01", f01, "File02", b.files.get("File02")))
                .json("cmdJson", Ledger.object("cmd01", update(k, random, 0x01, f01), "cmd02",
                        update(k, random, 0x02, b.files.get("File02"))));
    }

    /** resultJson: File02 (the money to load), File08, File1E; cashMoney: what the purse holds beyond the server's
     *  last load (a load rolled back), to be taken first (8 hex digits), else "0". */
    private Reply writeV2(Map<String, String> p, Bill b, Account a) {
        Map<String, String> files = json(p.get("dataFile"));
        Card c = v2(files);
        Reply bad = check(a, b, c);
        if (bad != null) {
            return bad;
        }
        byte[] f1e = new byte[8];
        put(f1e, 0, 2, b.count);
        put(f1e, 2, 4, c.money + b.money);
        f1e[6] = (byte) Integer.parseInt(a.info.sailWay);
        byte[] f08 = new byte[8];
        put(f08, 0, 4, b.money);
        System.arraycopy(unhex(LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyMMdd"))), 0, f08, 4, 3);
        long cash = Math.max(0, c.balance - a.purse);
        b.files.put("File02", String.format("%08X", b.money));
        b.files.put("File08", hex(sum(f08)));
        b.files.put("File1E", hex(sum(f1e)));
        b.files.put("cash", cash == 0 ? "0" : String.format("%08X", cash));
        return new Reply("0").json("resultJson", Ledger.object("File02", b.files.get("File02"), "File08",
                b.files.get("File08"), "File1E", b.files.get("File1E"))).add("cashMoney", b.files.get("cash"));
    }

    /** cmd: DEBIT FOR PURCHASE of cashMoney; chargeData = the INITIALIZE FOR PURCHASE answer. */
    private Reply cash02(Map<String, String> p, Bill b, Account a) {
        byte[] d = unhex(p.get("chargeData"));
        if (!p.getOrDefault("cashMoney", "").equalsIgnoreCase(b.files.get("cash"))) {
            return new Reply(Recharge.FAILED);
        }
        if (d == null || d.length != 15) {
            return new Reply(READ_FAILED);
        }
        byte[] serial = new byte[4];
        put(serial, 0, 4, ledger.next());
        byte[] when = now();
        byte[] sk = des(key(a.cardNo), cat(Arrays.copyOfRange(d, 11, 15), Arrays.copyOfRange(d, 4, 6),
                Arrays.copyOfRange(serial, 2, 4)));
        byte[] mac = mac(sk, new byte[8], unhex(b.files.get("cash")), new byte[] {6}, when);
        return new Reply("0").add("cmd", "805401000F" + hex(serial) + hex(when) + hex(mac));
    }

    /** cmd: CREDIT FOR LOAD of file02; chargeData = the INITIALIZE FOR LOAD answer, whose MAC1 is checked. */
    private Reply write02(Map<String, String> p, Bill b, Account a) {
        byte[] d = unhex(p.get("chargeData"));
        byte[] amount = unhex(b.files.get("File02"));
        if (amount == null || !b.files.get("File02").equalsIgnoreCase(p.get("file02"))) {
            return new Reply(Recharge.FAILED);
        }
        if (d == null || d.length != 16) {
            return new Reply(READ_FAILED);
        }
        byte[] sk = des(key(a.cardNo), cat(Arrays.copyOfRange(d, 8, 12), Arrays.copyOfRange(d, 4, 6),
                new byte[] {(byte) 0x80, 0}));
        if (!Arrays.equals(mac(sk, new byte[8], Arrays.copyOfRange(d, 0, 4), amount, new byte[] {2}),
                Arrays.copyOfRange(d, 12, 16))) {
            return new Reply(NOT_GENUINE);
        }
        long balance = get(d, 0, 4);
        b.purseBefore = balance;
        a.purse = balance + b.money;
        byte[] when = now();
        return new Reply("0").add("cmd", "805200000B" + hex(when) + hex(mac(sk, new byte[8], amount, new byte[] {2}, when)));
    }

    /** cmd: UPDATE BINARY of the bill's file (File08 or File1E) under the 4-byte challenge random. */
    private Reply writeFile(Map<String, String> p, Bill b, Account a, String param, String file, int sfi) {
        byte[] random = unhex(p.get("random"));
        if (b.files.get(file) == null || !b.files.get(file).equalsIgnoreCase(p.get(param))) {
            return new Reply(Recharge.FAILED);
        }
        if (random == null || random.length != 4) {
            return new Reply(READ_FAILED);
        }
        return new Reply("0").add("cmd", update(key(a.cardNo), random, sfi, b.files.get(file)));
    }

    /** The card write is done: the bill is written. */
    private Reply resultSuccess(Map<String, String> p) {
        Bill b = ledger.bills.get(p.getOrDefault("billNo", ""));
        if (b == null || !b.kind.equals(Ledger.IC) || b.state != State.APPLIED) {
            return new Reply(Recharge.FAILED);
        }
        b.state = State.WRITTEN;
        return new Reply("0");
    }

    /** rollBackSql = RemoteHallPrRechargeForApp's rollBackStr: the bill, undone if not yet written; "1" undone, else "0". */
    private Reply rollBack(Map<String, String> p) {
        Map<String, String> j = json(p.get("rollBackSql"));
        Bill b = j == null ? null : ledger.bills.get(j.getOrDefault("billNo", ""));
        if (b == null || !b.no.equals(p.get("billNo")) || !b.kind.equals(Ledger.IC) || b.state != State.APPLIED) {
            return new Reply("0");
        }
        ledger.rollBack(b);
        return new Reply("1");
    }

    /** dataJson {meterNo, File15, FileOA, File1E} of a CPU 2.0 card: result "1" ours, "-1" not ours, "-3" not meterNo's. */
    private Reply checkCard(Map<String, String> p) {
        Map<String, String> j = json(p.get("dataJson"));
        byte[] f15 = j == null ? null : unhex(j.get("File15"));
        Account a = f15 == null || f15.length < 8 ? null : ledger.byCard(hex(Arrays.copyOf(f15, 8)));
        if (a == null) {
            return new Reply(NOT_OURS).add("result", "-1").add("err", "非本系统卡");
        }
        String meterNo = j.getOrDefault("meterNo", "");
        if (!meterNo.isEmpty() && !meterNo.equals(a.meter.id)) {
            return new Reply(Recharge.NO_CARD).add("result", "-3").add("err", "卡表不对应");
        }
        return new Reply("0").add("result", "1").add("err", "");
    }

    // ---- helpers

    /**
     * Runs a write step for the bill it is for (billNo, or without one the purchase of card cardNo waiting for its
     * write) once the user, the bill (an IC bill applied, not yet written), the meter, the card type and the card number
     * (when given) fit.
     */
    private Reply write(Map<String, String> p, String types, Step step) {
        User u = store.user(p.get("userId"));
        if (u == null) {
            return new Reply(Accounts.NO_USER);
        }
        String cardNo = p.getOrDefault("cardNo", "");
        Bill b = ledger.bills.get(p.getOrDefault("billNo", ""));
        if (b == null && !p.containsKey("billNo") && ledger.byCard(cardNo) != null) {
            b = ledger.pending(ledger.byCard(cardNo));
        }
        Account a = b == null ? null : ledger.account(u, b.meterId);
        if (a == null || !b.kind.equals(Ledger.IC) || (p.containsKey("meterId") && !a.meter.id.equals(p.get("meterId")))) {
            return new Reply(Recharge.FAILED);
        }
        if (b.state != State.APPLIED) {
            return new Reply(b.state == State.WRITTEN || b.state == State.ROLLED_BACK ? Recharge.USED : Recharge.FAILED);
        }
        if (!types.contains(a.info.icType)) {
            return new Reply(WRONG_TYPE);
        }
        if (!cardNo.isEmpty() && !a.cardNo.equalsIgnoreCase(cardNo)) {
            return new Reply(ledger.byCard(cardNo) == null ? NOT_OURS : Recharge.NO_CARD);
        }
        return step.run(p, b, a);
    }

    /** The card must be the meter's, holding every purchase but this bill's. */
    private static Reply check(Account a, Bill b, Card c) {
        if (c == null) {
            return new Reply(READ_FAILED);
        }
        if (!c.cardNo.equals(a.cardNo)) {
            return new Reply(Recharge.NO_CARD);
        }
        return c.count == b.count - 1 ? null : new Reply(Recharge.COUNT);
    }

    /** CPU 1.0: N from File0A, the purchase record from File01. */
    private static Card v1(Map<String, String> files) {
        byte[] f0a = files == null ? null : unhex(files.get("File0A"));
        byte[] f01 = files == null ? null : unhex(files.get("File01"));
        if (f0a == null || f0a.length < 8 || f01 == null || f01.length != 128 || !summed(f01)) {
            return null;
        }
        Card c = record(f01);
        return c.cardNo.equals(hex(Arrays.copyOf(f0a, 8))) ? c : null;
    }

    /** CPU 2.0: N from File15, count and total money from File1E, the purse balance from File02. */
    private static Card v2(Map<String, String> files) {
        byte[] f15 = files == null ? null : unhex(files.get("File15"));
        byte[] f1e = files == null ? null : unhex(files.get("File1E"));
        byte[] f02 = files == null ? null : unhex(files.get("File02"));
        if (f15 == null || f15.length < 8 || f1e == null || f1e.length != 8 || !summed(f1e) || f02 == null
                || f02.length != 4) {
            return null;
        }
        Card c = new Card(hex(Arrays.copyOf(f15, 8)));
        c.count = (int) get(f1e, 0, 2);
        c.money = get(f1e, 2, 4);
        c.balance = get(f02, 0, 4);
        return c;
    }

    /** The purchase record R at the start of b. */
    private static Card record(byte[] b) {
        Card c = new Card(hex(Arrays.copyOf(b, 8)));
        c.count = (int) get(b, 16, 2);
        c.money = get(b, 18, 4);
        c.gas = get(b, 22, 4);
        return c;
    }

    /** R after bill b, on card c. */
    private static byte[] record(Account a, Bill b, Card c) {
        byte[] r = new byte[46];
        System.arraycopy(unhex(a.cardNo), 0, r, 0, 8);
        System.arraycopy(unhex(String.format("%16s", a.meter.id).replace(' ', '0')), 0, r, 8, 8);
        put(r, 16, 2, b.count);
        put(r, 18, 4, c.money + b.money);
        put(r, 22, 4, c.gas + b.gas);
        put(r, 26, 4, b.money);
        put(r, 30, 4, b.gas);
        r[34] = (byte) Integer.parseInt(a.info.sailWay);
        put(r, 35, 4, a.price().movePointRight(4).longValue());
        System.arraycopy(now(), 0, r, 39, 7);
        return r;
    }

    /** The first 20 bytes of CPU 1.0 File02: meter id, sale way, price, written. */
    private static byte[] settings(Account a) {
        byte[] s = new byte[20];
        System.arraycopy(unhex(String.format("%16s", a.meter.id).replace(' ', '0')), 0, s, 0, 8);
        s[8] = (byte) Integer.parseInt(a.info.sailWay);
        put(s, 9, 4, a.price().movePointRight(4).longValue());
        System.arraycopy(now(), 0, s, 13, 7);
        return s;
    }

    /** UPDATE BINARY with secure messaging of file sfi. */
    private static String update(byte[] k, byte[] challenge, int sfi, String data) {
        byte[] d = unhex(data);
        byte[] head = {0x04, (byte) 0xD6, (byte) (0x80 + sfi), 0, (byte) (d.length + 4)};
        return hex(head) + data + hex(mac(k, Arrays.copyOf(challenge, 8), head, d));
    }

    /** yyyyMMddHHmmss as 7 bytes BCD (date 4 | time 3). */
    private static byte[] now() {
        return unhex(LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
    }

    static byte[] key(String cardNo) {
        return des(unhex(MASTER), unhex(cardNo));
    }

    static byte[] mac(byte[] key, byte[] icv, byte[]... parts) {
        byte[] d = cat(cat(parts), new byte[] {(byte) 0x80});
        d = Arrays.copyOf(d, (d.length + 7) / 8 * 8);
        byte[] m = icv.clone();
        for (int i = 0; i < d.length; i += 8) {
            for (int j = 0; j < 8; j++) {
                m[j] ^= d[i + j];
            }
            m = des(key, m);
        }
        return Arrays.copyOf(m, 4);
    }

    static byte[] des(byte[] key, byte[] block) {
        try {
            Cipher c = Cipher.getInstance("DES/ECB/NoPadding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"));
            return c.doFinal(block);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (byte[] x : parts) {
            b.write(x, 0, x.length);
        }
        return b.toByteArray();
    }

    private static boolean summed(byte[] b) {
        return sum(b.clone())[b.length - 1] == b[b.length - 1];
    }

    /** Sets the last byte to the sum of the others. */
    static byte[] sum(byte[] b) {
        int s = 0;
        for (int i = 0; i < b.length - 1; i++) {
            s += b[i] & 0xFF;
        }
        b[b.length - 1] = (byte) s;
        return b;
    }

    private static long get(byte[] b, int at, int n) {
        long v = 0;
        for (int i = 0; i < n; i++) {
            v = v << 8 | (b[at + i] & 0xFF);
        }
        return v;
    }

    private static void put(byte[] b, int at, int n, long v) {
        for (int i = n - 1; i >= 0; i--, v >>>= 8) {
            b[at + i] = (byte) v;
        }
    }

    /** A flat JSON object, or null if text is none. */
    private static Map<String, String> json(String text) {
        try {
            return Json.object(text);
        } catch (RuntimeException e) {
            return null;
        }
    }

    static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02X", x & 0xFF));
        }
        return s.toString();
    }

    static byte[] unhex(String s) {
        if (s == null || s.length() % 2 != 0) {
            return null;
        }
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < s.length(); i++) {
            int v = Character.digit(s.charAt(i), 16);
            if (v < 0) {
                return null;
            }
            b[i / 2] |= v << (i % 2 == 0 ? 4 : 0);
        }
        return b;
    }
}
