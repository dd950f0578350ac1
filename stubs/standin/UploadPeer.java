package standin;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Bluetooth upload peer (the box that connects to the app's RFCOMM server and
 * relays the uploads to a server; it can't be had here). It is handed the peer's end of the link
 * the app's BlueService accepted (under Robolectric: the streams of the shadow BluetoothSocket)
 * and reads the app's frames: "HCADT52X" and the channel, the frame length (4 bytes, high byte
 * first), the XOR checksum of all other bytes, "US", "UN" or "UD", the index (decimal text for
 * US and UN, one byte for UD) and the payload. Each frame's checksum, channel and index (0, 1, 2
 * ... within a message) are checked. A message ends with a US or UN chunk shorter than 900 bytes
 * or with the UD frame "OK"; its payload is parsed (JSON text, or for UD on channel 1 a count
 * byte and a .dt file), kept in received, and answered with one reply frame as BlueService reads
 * it: "HC", the length at 3..6, the channel at 8, the checksum at 9, "U" and the kind at 10..11,
 * then "2" when the message was whole and valid, "3" otherwise or while refuse is set (the
 * server said no); see rough for replies that arrive damaged or split.
 */
public class UploadPeer implements Runnable {
    /** One message as the peer received it. */
    public static class Message {
        public String kind;
        public int channel;
        public JSONObject json;
        public int count = -1;
        public byte[] file;
        public boolean valid = true;
    }

    public final List<Message> received = Collections.synchronizedList(new ArrayList<Message>());
    public volatile boolean refuse;
    /** Each reply is sent first with a wrong checksum (damaged), then whole but in two writes. */
    public volatile boolean rough;
    private final DataInputStream in;
    private final OutputStream out;
    private final Thread thread;
    private Message cur;
    private final ByteArrayOutputStream payload = new ByteArrayOutputStream();
    private int next;

    public UploadPeer(InputStream fromApp, OutputStream toApp) {
        in = new DataInputStream(fromApp);
        out = toApp;
        thread = new Thread(this, "upload-peer");
        thread.setDaemon(true);
        thread.start();
    }

    /** Hangs up: the peer's thread ends, and with it its end of the link. */
    public void close() {
        thread.interrupt();
    }

    @Override
    public void run() {
        try {
            while (true) {
                byte[] head = new byte[13];
                in.readFully(head);
                int len = ((head[9] & 0xff) << 24) | ((head[10] & 0xff) << 16)
                        | ((head[11] & 0xff) << 8) | (head[12] & 0xff);
                byte[] frame = Arrays.copyOf(head, len);
                in.readFully(frame, 13, len - 13);
                frame(frame);
            }
        } catch (IOException | InterruptedException e) {
            // the link is gone
        }
    }

    private void frame(byte[] f) throws IOException, InterruptedException {
        String kind = new String(f, 14, 2, "US-ASCII");
        if (cur == null) {
            cur = new Message();
            cur.kind = kind;
            cur.channel = f[8];
            payload.reset();
            next = 0;
        }
        byte[] index = kind.equals("UD") ? new byte[]{(byte) next}
                : String.valueOf(next).getBytes("US-ASCII");
        byte crc = 0;
        for (int i = 0; i < f.length; i++) {
            if (i != 13) {
                crc ^= f[i];
            }
        }
        boolean ok = crc == f[13] && new String(f, 0, 8, "US-ASCII").equals("HCADT52X")
                && kind.equals(cur.kind) && f[8] == cur.channel && f.length >= 16 + index.length
                && Arrays.equals(index, Arrays.copyOfRange(f, 16, 16 + index.length));
        cur.valid &= ok;
        int start = 16 + index.length;
        if (kind.equals("UD") && f.length == start + 2 && f[start] == 'O' && f[start + 1] == 'K') {
            end();
            return;
        }
        payload.write(f, start, f.length - start);
        next++;
        if (!kind.equals("UD") && f.length - start < 900) {
            end();
        }
    }

    private void end() throws IOException, InterruptedException {
        Message m = cur;
        cur = null;
        byte[] p = payload.toByteArray();
        try {
            if (m.kind.equals("UD") && m.channel == 1) {
                m.count = p[0] & 0xff;
                m.file = Arrays.copyOfRange(p, 1, p.length);
                // header and average record, then one record per hammer
                m.valid &= m.file.length >= 5608 && (m.file.length - 5608) % 4376 == 0;
            } else {
                m.json = new JSONObject(new String(p, "UTF-8"));
            }
        } catch (Exception e) {
            m.valid = false;
        }
        received.add(m);
        byte[] r = new byte[14];
        r[0] = 'H';
        r[1] = 'C';
        r[6] = (byte) r.length;
        r[8] = (byte) m.channel;
        r[10] = 'U';
        r[11] = (byte) m.kind.charAt(1);
        r[13] = (byte) (m.valid && !refuse ? '2' : '3');
        for (int i = 0; i < r.length; i++) {
            if (i != 9) {
                r[9] ^= r[i];
            }
        }
        // BlueService takes a read() that ends a frame as that frame's end: give it time to read
        // the last reply first.
        Thread.sleep(100);
        if (rough) {
            byte[] damaged = r.clone();
            damaged[13] ^= 1;
            out.write(damaged);
            out.flush();
            Thread.sleep(100);
            out.write(r, 0, 5);
            out.flush();
            Thread.sleep(100);
            out.write(r, 5, r.length - 5);
        } else {
            out.write(r);
        }
        out.flush();
    }
}
