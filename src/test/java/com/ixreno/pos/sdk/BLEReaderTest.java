/*
 * Runs BLEReader's scan filter, hex helpers, card-type detection and memory-card commands against
 * a fake reader set up before each test. connectReader connects to a fixed address, gives the
 * resulting Robolectric GATT one service with a write-and-notify characteristic, and puts
 * CardReader in as its callback; each later write then passes through CardReader, which appends
 * the APDU to apdus and answers it. Tests steer the answers by putting entries in replies before a
 * call and check what was sent with lastApdu.
 */
package com.ixreno.pos.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.pm.PackageManager;

import com.ixreno.pos.sdk.blereader.BLEReader;
import com.ixreno.pos.sdk.blereader.WDBluetoothDevice;
import com.ixreno.pos.sdk.utils.ConvertHelper;
import com.ixreno.pos.sdk.utils.PosUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * BLEReader driven as the app drives it (BLEReader.getInstance()), against a W1982L reader played
 * by Robolectric's Bluetooth: each frame the SDK writes is taken apart here, its APDU recorded and
 * answered from {@link #replies} (default 9000): framed as the APDU came (0x21 + length, or length
 * alone), or sent bare when the reply starts with {@link #RAW}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BLEReaderTest {
    private static final UUID SERVICE = UUID.fromString("0000FFE0-0000-1000-8000-00805F9B34FB");
    private static final UUID CHAR = UUID.fromString("0000C439-0000-1000-8000-00805F9B34FB");
    private static final String ADDRESS = "00:11:22:33:44:55";
    private static final String RAW = "raw:";

    /**
     * The APDUs in the order the reader received them.
     */
    private final List<String> apdus = new ArrayList<>();
    private final Map<String, String> replies = new HashMap<>();
    /**
     * Bytes of a frame still arriving in slices; emptied once a whole frame has been taken out.
     */
    private final ByteArrayOutputStream frame = new ByteArrayOutputStream();
    private BluetoothAdapter adapter;
    private BLEReader reader;

    @Before
    public void connectReader() {
        Application app = RuntimeEnvironment.getApplication();
        // The SDK is shown a device with Bluetooth LE and an enabled adapter.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        reader = BLEReader.getInstance();
        reader.setApplication(app);
        assertEquals(0, reader.connectGatt(ADDRESS));

        ShadowBluetoothDevice device = shadowOf(reader.getCurDevice().device);
        // Takes the newest GATT for this device, the one connectGatt just opened, as the list can
        // hold more than one.
        ShadowBluetoothGatt gatt = shadowOf(device.getBluetoothGatts().get(device.getBluetoothGatts().size() - 1));
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(CHAR,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0));
        gatt.addDiscoverableService(service);
        // CardReader wraps the SDK's own callback, so the SDK still gets every event while the
        // test sees each write.
        gatt.setGattCallback(new CardReader(gatt.getGattCallback()));
        gatt.notifyConnection(ADDRESS);
        assertTrue(reader.isServiceConnected());
    }

    /** The reader's side: gathers a frame's slices, records its APDU, answers it. */
    private class CardReader extends BluetoothGattCallback {
        private final BluetoothGattCallback sdk;

        CardReader(BluetoothGattCallback sdk) {
            this.sdk = sdk;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            sdk.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            sdk.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
            // The SDK hears that its write completed before the reply is built.
            sdk.onCharacteristicWrite(gatt, c, status);
            frame.write(c.getValue(), 0, c.getValue().length);
            byte[] f = frame.toByteArray();
            int head = f[0] == 0x12 ? 3 : 2; // 0x12 + length: memory-card frames; length alone: CPU frames
            // The length is big-endian in the two bytes before the APDU: for sendData of
            // 0003A1B2C3 the frame is 00 03 A1 B2 C3, so head is 2, len 3 and the APDU A1B2C3.
            int len = ((f[head - 2] & 0xFF) << 8) | (f[head - 1] & 0xFF);
            // A frame shorter than its header says stays in frame until the next write.
            if (f.length < head + len)
                return;
            frame.reset();
            String apdu = PosUtils.bcdToString(f, head, len);
            apdus.add(apdu);
            String r = replies.getOrDefault(apdu, "9000");
            byte[] reply = PosUtils.stringToBcd(r.replace(RAW, ""));
            if (r.startsWith(RAW))
                head = 0;
            byte[] out = new byte[head + reply.length];
            // A framed memory-card reply starts with 0x21 where the command had 0x12; both length
            // bytes follow big-endian, e.g. 00 0E for a 14-byte reply.
            if (head == 3)
                out[0] = 0x21;
            if (head > 0) {
                out[head - 2] = (byte) (reply.length >> 8);
                out[head - 1] = (byte) reply.length;
            }
            System.arraycopy(reply, 0, out, head, reply.length);
            c.setValue(out);
            // The reply is delivered from within this write callback, as a change of the same
            // characteristic.
            sdk.onCharacteristicChanged(gatt, c);
        }
    }

    private String lastApdu() {
        return apdus.get(apdus.size() - 1);
    }

    @Test
    public void onlyReadersNamedW1982AreListed() {
        assertTrue(reader.startLeScan());
        BluetoothAdapter.LeScanCallback scan = shadowOf(adapter).getSingleLeScanCallback();
        // Five sightings: a matching name, another name, no name, a lower-case name and the first
        // device again; only the first device, listed once, is expected.
        String[][] seen = {{"AA:00:00:00:00:01", "W1982L-0042"}, {"AA:00:00:00:00:02", "MiBand"},
                {"AA:00:00:00:00:03", null}, {"AA:00:00:00:00:04", "w1982 lower"}, {"AA:00:00:00:00:01", "W1982L-0042"}};
        for (String[] s : seen) {
            BluetoothDevice d = ShadowBluetoothDevice.newInstance(s[0]);
            shadowOf(d).setName(s[1]);
            scan.onLeScan(d, -60, new byte[0]);
        }
        reader.stopLeScan();
        List<WDBluetoothDevice> listed = reader.getDeviceLists();
        assertEquals(1, listed.size());
        assertEquals("AA:00:00:00:00:01", listed.get(0).device.getAddress());
    }

    @Test
    public void hexAndByteConversionsCarryTheAppsCommandsAndReplies() {
        assertArrayEquals(new byte[]{0x00, (byte) 0xA4, 0x3F, 0x01}, PosUtils.stringToBcd("00a43F01"));
        assertEquals("00A43F01", PosUtils.bcdToString(new byte[]{0x00, (byte) 0xA4, 0x3F, 0x01}));
        // bytesToHexString reads 2 bytes from offset 1, giving A43F.
        assertEquals("A43F", PosUtils.bytesToHexString(new byte[]{0x00, (byte) 0xA4, 0x3F, 0x01}, 1, 2));
        assertArrayEquals(new byte[]{1, 2, 3, 4}, PosUtils.intToBytesBe(0x01020304));
        // An odd number of digits and a non-hex digit are both rejected.
        for (String bad : new String[]{"ABC", "0G"}) {
            try {
                PosUtils.stringToBcd(bad);
                fail(bad);
            } catch (IllegalArgumentException expected) {
            }
        }
        byte[] bits = {0x01, (byte) 0xF0, (byte) 0xA5};
        ConvertHelper.lsbmsb(bits);
        // lsbmsb reverses the bit order of each byte in place: 0x01 becomes 0x80, 0xF0 becomes
        // 0x0F, and 0xA5 reads the same both ways.
        assertArrayEquals(new byte[]{(byte) 0x80, 0x0F, (byte) 0xA5}, bits);

        // The app's event command: its byte count, then the data, written to the reader as is.
        assertEquals(0, reader.sendData(PosUtils.stringToBcd("0003A1B2C3")));
        assertEquals("A1B2C3", lastApdu());
        // A CPU card's answer comes back whole through the APDU exchange.
        replies.put("00A40000023F01", "6F61F00B9E389ED860FAE23CAE86");
        byte[] recv = new byte[64];
        int n = reader.ICC_transmitApdu(PosUtils.stringToBcd("00A40000023F01"), recv);
        assertEquals("00A40000023F01", lastApdu());
        // n covers the whole 14-byte reply, status word 9000 included.
        assertEquals("6F61F00B9E389ED860FAE23CAE86", PosUtils.bcdToString(recv, 0, n));
    }

    @Test
    public void cardTypeFollowsTheCardsAnswerToReset() {
        // Each row is the reply to the answer-to-reset request and the type number
        // ICC_GetCardType(false) must return; the RAW row is sent with no length header.
        String[][] answers = {{"A21310919000", "1"}, {"240C010A9000", "2"}, {"2CAA55A09000", "3"},
                {"F0F09000", "4"}, {RAW + "3B6900009000", "5"}, {"240C160A9000", "6"}, {"2CAA88A19000", "7"},
                {"123456789000", "-100"}, {"9FFF", "-101"}, {"FF01", "-102"}};
        // The no-argument form is checked once, with the first row.
        replies.put("001200000000", answers[0][0]);
        assertEquals(1, reader.ICC_GetCardType());
        for (String[] a : answers) {
            replies.put("001200000000", a[0]);
            // The reply string is the assertion message, so a failure names its row.
            assertEquals(a[0], Integer.parseInt(a[1]), reader.ICC_GetCardType(false));
        }
        assertEquals("001200000000", lastApdu());
    }

    @Test
    public void memoryCardApdusFollowCardTypeAndZone() {
        byte[] data = {(byte) 0xAA, (byte) 0xBB, (byte) 0xCC};
        byte[] buf = new byte[16];
        // In the MZ write the address 32 and the length 3 each take two bytes (0020, 0003); the PZ
        // write below has class byte 80 and a one-byte length (03).
        assertEquals(0, reader.MC_Write_SLE4442(0, 32, data, 0, 3));                      // SLE4442 MZ
        assertEquals("00D6" + "0020" + "0003" + "AABBCC", lastApdu());
        assertEquals(0, reader.MC_Write_SLE4442(1, 2, data, 0, 3));                       // SLE4442 PZ
        assertEquals("80D6000203AABBCC", lastApdu());
        assertEquals(0, reader.MC_VerifyPIN_SLE4442(PosUtils.stringToBcd("FFFFFF"), new int[1]));
        assertEquals("0020000003FFFFFF", lastApdu());
        replies.put("00B0010004", "112233449000");
        // The read returns the data length, 4, and buf gets the data without the 9000 status.
        assertEquals(4, reader.MC_Read_SLE4442(2, 0, 4, buf));                            // SLE4442 SZ
        assertEquals("11223344", PosUtils.bcdToString(buf, 0, 4));
        reader.MC_Read_AT88SC102(5, 0x10, 8, buf);                                        // AT88SC102 AZ1
        assertEquals("00B0011008", lastApdu());
        assertEquals(0, reader.MC_Write_AT88SC102(10, 0, new byte[]{0x12, 0x34}, 0, 2)); // AT88SC102 MTZ
        assertEquals("00D0031234", lastApdu());
        reader.MC_Read_AT88SC1608(3, 0x20, 16, buf);                                     // AT88SC1608 user zone 3
        assertEquals("00B003200010", lastApdu());
        reader.MC_Read_AT88SC1608(10, 0, 1, buf);                                        // AT88SC1608 FZ
        // The FZ read has class byte 80, with 00 80 where a user-zone read has its zone and
        // address.
        assertEquals("80B000800001", lastApdu());
        assertEquals(0, reader.MC_VerifyPIN_AT88SC1608(3, BLEReader.PIN_READ, PosUtils.stringToBcd("112233"), new int[1]));
        assertEquals("0020010403112233", lastApdu());

        // No APDU for a zone the card type lacks: nothing reaches the reader.
        int sent = apdus.size();
        // The AT88SC1608 refusal answers -53, while the SLE4442 and AT88SC102 ones answer -1.
        assertEquals(-53, reader.MC_Read_AT88SC1608(9, 0, 1, buf));
        assertEquals(-1, reader.MC_Read_SLE4442(3, 0, 4, buf));
        assertEquals(-1, reader.MC_Write_SLE4442(2, 0, data, 0, 3));
        assertEquals(-1, reader.MC_Write_AT88SC102(0, 0, data, 0, 2));
        assertEquals(sent, apdus.size());
    }
}
