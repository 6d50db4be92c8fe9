// Stands in for the W1982L BLE card reader (the device the SDK com.ixreno.pos.sdk drives) and the user card in it, played
// over Robolectric's Bluetooth as src/test/java/com/ixreno/pos/sdk/BLEReaderTest.java plays it: it shows as "W1982L-…"
// when the app scans, accepts the GATT connection, and answers each frame the SDK writes as the reader with the card
// inserted would. It keeps the card's memory as Cards (at its top) defines it: an SLE4442 memory card (main memory,
// PSC), a CPU 1.0 card (MF EF 0A; DF 3F02 EF 01, 02, written after EXTERNAL AUTHENTICATE by secure messaging) or a
// CPU 2.0 card (ADF 3F01: the e-purse, loaded and debited; EF 15, 1E, 08, 05, 0A, 0C; EF 1E and 08 written by secure
// messaging).
package com.jallarix.server;

import static com.jallarix.server.Cards.cat;
import static com.jallarix.server.Cards.des;
import static com.jallarix.server.Cards.hex;
import static com.jallarix.server.Cards.key;
import static com.jallarix.server.Cards.mac;
import static com.jallarix.server.Cards.sum;
import static com.jallarix.server.Cards.unhex;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

public final class CardReader {
    private static final UUID SERVICE = UUID.fromString("0000FFE0-0000-1000-8000-00805F9B34FB");
    private static final UUID CHAR = UUID.fromString("0000C439-0000-1000-8000-00805F9B34FB");
    public static final String ADDRESS = "00:11:22:33:44:55", NAME = "W1982L-0001";
    /** Card types as the SDK's ICC_GetCardType reports them. */
    public static final int SLE4442 = 1, CPU = 5;

    private final BluetoothAdapter adapter;
    private BluetoothDevice device;
    private final ByteArrayOutputStream frame = new ByteArrayOutputStream();
    /** The card in the slot: its type (0: none), number N, and files / main memory. */
    public int type;
    public String cardNo = "";
    public final Map<String, byte[]> files = new HashMap<>();
    public byte[] memory = new byte[256];
    /** Once set, every write to the card fails (6581, memory failure) and leaves it as it was. */
    public boolean failWrites;
    private String df = "3F00";
    private byte[] challenge = new byte[8];
    private boolean authenticated;
    /** CPU 2.0: the purse balance, its online (load) and offline (purchase) counts, the pending load or purchase. */
    public long balance;
    private int online, offline;
    private byte[] sessionKey, amount;

    public CardReader(Context app) {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
    }

    /** Puts a card as issued (Cards: R = N then zeros, every sum set) into the slot. */
    public void insert(int type, String cardNo, int cpuType) {
        this.type = type;
        this.cardNo = cardNo;
        byte[] r = Arrays.copyOf(unhex(cardNo), 128);
        if (type == SLE4442) {
            memory = new byte[256];
            System.arraycopy(sum(Arrays.copyOf(r, 165)), 0, memory, 32, 165);
        } else if (cpuType >= 0x30) {
            byte[] f15 = Arrays.copyOf(unhex(cardNo), 31);
            System.arraycopy(String.format("%-16s", Long.parseLong(cardNo.substring(4))).getBytes(), 0, f15, 8, 16);
            f15[24] = (byte) cpuType;
            files.put("3F01/15", f15);
            files.put("3F01/1E", sum(new byte[8]));
            files.put("3F01/08", sum(new byte[8]));
            files.put("3F01/05", new byte[65]);
            files.put("3F01/0A", new byte[100]);
            files.put("3F01/0C", new byte[185]);
            balance = online = offline = 0;
        } else {
            byte[] f0a = Arrays.copyOf(unhex(cardNo), 100);
            f0a[8] = (byte) cpuType;
            files.put("3F00/0A", f0a);
            files.put("3F02/01", sum(r));
            files.put("3F02/02", sum(new byte[128]));
        }
    }

    /** Shows the reader to the scan the app has started. */
    public void advertise() {
        device = ShadowBluetoothDevice.newInstance(ADDRESS);
        shadowOf(device).setName(NAME);
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(device, -60, new byte[0]);
    }

    /** Accepts the GATT connection the app has opened to the reader. */
    public void accept() {
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        ShadowBluetoothGatt gatt = shadowOf(gatts.get(gatts.size() - 1));
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(CHAR,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0));
        gatt.addDiscoverableService(service);
        gatt.setGattCallback(new Link(gatt.getGattCallback()));
        gatt.notifyConnection(ADDRESS);
    }

    public byte[] file(String path) {
        return files.get(path);
    }

    /** The reader's side of the link: gathers a frame's slices, answers its APDU. */
    private final class Link extends BluetoothGattCallback {
        private final BluetoothGattCallback sdk;

        Link(BluetoothGattCallback sdk) {
            this.sdk = sdk;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // The app disconnects only to close the link: a closed link's callback hears no more.
            if (newState != BluetoothProfile.STATE_DISCONNECTED) {
                sdk.onConnectionStateChange(gatt, status, newState);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            sdk.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
            sdk.onCharacteristicWrite(gatt, c, status);
            frame.write(c.getValue(), 0, c.getValue().length);
            byte[] f = frame.toByteArray();
            int head = f[0] == 0x12 ? 3 : 2; // 0x12 + length: memory-card frames; length alone: CPU frames
            int len = ((f[head - 2] & 0xFF) << 8) | (f[head - 1] & 0xFF);
            if (f.length < head + len) {
                return;
            }
            frame.reset();
            byte[] apdu = Arrays.copyOfRange(f, head, head + len);
            byte[] reply = answer(apdu);
            boolean raw = apdu[1] == 0x12 && type == CPU; // a CPU card's answer to reset comes bare
            byte[] out = new byte[(raw ? 0 : head) + reply.length];
            if (head == 3 && !raw) {
                out[0] = 0x21;
            }
            if (!raw) {
                out[head - 2] = (byte) (reply.length >> 8);
                out[head - 1] = (byte) reply.length;
            }
            System.arraycopy(reply, 0, out, raw ? 0 : head, reply.length);
            c.setValue(out);
            sdk.onCharacteristicChanged(gatt, c);
        }
    }

    private byte[] answer(byte[] a) {
        if (a[0] == 0x56) { // "VERSION": the protocol version the SDK sets
            return unhex("9000");
        }
        if (type == 0) {
            return unhex("9FFF");
        }
        int ins = a[1] & 0xFF, p1 = a[2] & 0xFF, p2 = a.length > 3 ? a[3] & 0xFF : 0;
        if (ins == 0x12) { // reset: the card's answer to reset, then N and 9000
            return cat(unhex(type == CPU ? "3B690000" : "A2131091"), unhex(cardNo), unhex("9000"));
        }
        if (type == SLE4442) {
            return memoryCard(a, ins, p1, p2);
        }
        switch (ins) {
            case 0xA4: // SELECT by id
                String id = hex(Arrays.copyOfRange(a, 5, 7));
                df = id.startsWith("3F") ? id : df; // an EF's id leaves the DF as it is
                authenticated = false;
                return unhex("9000");
            case 0xB0: { // READ BINARY, SFI in P1
                byte[] file = files.get(df + "/" + String.format("%02X", p1 & 0x1F));
                if (file == null) {
                    return unhex("6A82");
                }
                return cat(Arrays.copyOfRange(file, p2, Math.min(file.length, p2 + (a[4] & 0xFF))), unhex("9000"));
            }
            case 0x84: // GET CHALLENGE
                challenge = new byte[8];
                new java.util.Random().nextBytes(challenge);
                return cat(Arrays.copyOf(challenge, a[4] & 0xFF), unhex("9000"));
            case 0x82: // EXTERNAL AUTHENTICATE
                authenticated = Arrays.equals(Arrays.copyOfRange(a, 5, 13), des(key(cardNo), challenge));
                return unhex(authenticated ? "9000" : "6300");
            case 0xD6: { // UPDATE BINARY with secure messaging
                String path = df + "/" + String.format("%02X", p1 & 0x1F);
                byte[] file = files.get(path);
                int lc = a[4] & 0xFF;
                byte[] data = Arrays.copyOfRange(a, 5, 5 + lc - 4);
                byte[] icv = Arrays.copyOf(Arrays.copyOf(challenge, 4), 8);
                byte[] mac = mac(key(cardNo), icv, Arrays.copyOf(a, 5), data);
                if (file == null || !(authenticated || df.equals("3F01")) || !Arrays.equals(mac, Arrays.copyOfRange(a, 5 + lc - 4, 5 + lc))) {
                    return unhex("6982");
                }
                if (failWrites) {
                    return unhex("6581");
                }
                System.arraycopy(data, 0, file, p2, data.length);
                return unhex("9000");
            }
            case 0x20: // VERIFY PIN
                return unhex("9000");
            case 0x5C: // GET BALANCE
                return cat(number(balance, 4), unhex("9000"));
            case 0x50: { // INITIALIZE FOR LOAD (P1 00) or FOR PURCHASE (P1 01)
                amount = Arrays.copyOfRange(a, 6, 10);
                byte[] random = new byte[4];
                new java.util.Random().nextBytes(random);
                if (p1 == 1) {
                    sessionKey = random;
                    return cat(number(balance, 4), number(offline, 2), unhex("0000000100"), random, unhex("9000"));
                }
                sessionKey = des(key(cardNo), cat(random, number(online, 2), unhex("8000")));
                byte[] mac1 = mac(sessionKey, new byte[8], number(balance, 4), amount, new byte[] {2});
                return cat(number(balance, 4), number(online, 2), unhex("0100"), random, mac1, unhex("9000"));
            }
            case 0x52: { // CREDIT FOR LOAD: date time MAC2
                byte[] mac2 = mac(sessionKey, new byte[8], amount, new byte[] {2}, Arrays.copyOfRange(a, 5, 12));
                if (!Arrays.equals(mac2, Arrays.copyOfRange(a, 12, 16))) {
                    return unhex("9302");
                }
                if (failWrites) {
                    return unhex("6581");
                }
                balance += Long.parseLong(hex(amount), 16);
                online++;
                return unhex("000000009000");
            }
            case 0x54: { // DEBIT FOR PURCHASE: serial date time MAC1
                byte[] sk = des(key(cardNo), cat(sessionKey, number(offline, 2), Arrays.copyOfRange(a, 7, 9)));
                byte[] mac1 = mac(sk, new byte[8], amount, new byte[] {6}, Arrays.copyOfRange(a, 9, 16));
                if (!Arrays.equals(mac1, Arrays.copyOfRange(a, 16, 20))) {
                    return unhex("9302");
                }
                if (failWrites) {
                    return unhex("6581");
                }
                balance -= Long.parseLong(hex(amount), 16);
                offline++;
                return unhex("00000000000000009000");
            }
            default:
                return unhex("6D00");
        }
    }

    private static byte[] number(long v, int n) {
        byte[] b = new byte[n];
        for (int i = n - 1; i >= 0; i--, v >>>= 8) {
            b[i] = (byte) v;
        }
        return b;
    }

    private boolean pscOk;

    private byte[] memoryCard(byte[] a, int ins, int p1, int p2) {
        int at = p1 << 8 | p2;
        if (ins == 0x20) { // VERIFY the PSC
            pscOk = Arrays.equals(Arrays.copyOfRange(a, 5, 8), Arrays.copyOf(key(cardNo), 3));
            return unhex(pscOk ? "9000" : "6300");
        }
        if (ins == 0xB0 && a[0] == 0) { // main memory: 00 B0 addr(2) len(2)
            int n = a.length > 5 ? (a[4] & 0xFF) << 8 | a[5] & 0xFF : a[4] & 0xFF;
            return cat(Arrays.copyOfRange(memory, at, at + n), unhex("9000"));
        }
        if (ins == 0xD6 && a[0] == 0) { // 00 D6 addr(2) len(2) data
            int n = (a[4] & 0xFF) << 8 | a[5] & 0xFF;
            if (!pscOk) {
                return unhex("6982");
            }
            if (failWrites) {
                return unhex("6581");
            }
            System.arraycopy(a, 6, memory, at, n);
            return unhex("9000");
        }
        return unhex("9000");
    }
}
