package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Stand-in for the measuring device's TCP side (the device itself can't be had here). Listens on
 * loopback and speaks the link as SocketService expects: the 12-byte start frame 0x50 is
 * answered with a 0x50 frame, the following 0x10 with a 0x10 frame; then every hammer blow
 * (blow()) goes out as section 0x40 and the sections 0x41..0x43 each when the app asks for them,
 * 3952 payload bytes in all, one frame per write; 0x60 stops sampling.
 * The blow is computed: a velocity pulse at the pile top and its reflection from the pile toe
 * 2L/c later, at the sample rate the start frame asks for, sent as the acceleration samples
 * (16 bit, high byte first) whose running sum is that velocity.
 *
 * From the command line: java standin.MeasuringDevice [port] [pileLength m] [waveSpeed m/s]
 * [ms between blows]
 */
public class MeasuringDevice implements Runnable {
    public static final int SAMPLES = 1976;
    public static final int PULSE_START = 100;

    private final ServerSocket server;
    private final float pileLength;
    private final int waveSpeed;
    private OutputStream out;
    private Socket link;
    private byte[] blow;
    private int nextSection = -1;
    private boolean sampling;
    private int sampleHz = 48000;
    public volatile int blowsSent;

    public MeasuringDevice(int port, float pileLength, int waveSpeed) throws IOException {
        server = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
        this.pileLength = pileLength;
        this.waveSpeed = waveSpeed;
        Thread thread = new Thread(this, "measuring-device");
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public synchronized boolean isSampling() {
        return sampling;
    }

    public synchronized int getSampleHz() {
        return sampleHz;
    }

    @Override
    public void run() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                socket.setTcpNoDelay(true);
                synchronized (this) {
                    out = socket.getOutputStream();
                    link = socket;
                }
                DataInputStream in = new DataInputStream(socket.getInputStream());
                byte[] cmd = new byte[12];
                while (true) {
                    in.readFully(cmd);
                    onCommand(cmd);
                }
            } catch (IOException e) {
                synchronized (this) {
                    out = null;
                    sampling = false;
                    nextSection = -1;
                    notifyAll();
                }
            }
        }
    }

    private synchronized void onCommand(byte[] cmd) throws IOException {
        switch (cmd[1]) {
            case 0x50:
                // Rate codes of the 0x8C board: 0 = 24 kHz, 1 = 36, 2 = 48, 3 = 72.
                sampleHz = new int[]{24000, 36000, 48000, 72000}[cmd[6] & 3];
                send(frame(0x50, 0));
                break;
            case 0x10:
                // The app codes this frame after our 0x50 reply told it the board, so its rate
                // code is the one that holds.
                sampleHz = new int[]{24000, 36000, 48000, 72000}[cmd[6] & 3];
                sampling = true;
                send(frame(0x10, 0));
                break;
            case 0x41:
            case 0x42:
            case 0x43:
                if (nextSection == cmd[1]) {
                    sendSection(cmd[1] - 0x40);
                }
                break;
            case 0x60:
                sampling = false;
                break;
        }
    }

    /**
     * Sends one hammer blow and waits (at most timeoutMs) until the app has asked for all its
     * sections. Returns false when no app is sampling or it did not ask in time.
     */
    public synchronized boolean blow(long timeoutMs) throws IOException, InterruptedException {
        if (out == null || !sampling) {
            return false;
        }
        blow = wave(sampleHz);
        sendSection(0);
        long end = System.currentTimeMillis() + timeoutMs;
        while (nextSection != -1) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                nextSection = -1;
                return false;
            }
            wait(left);
        }
        blowsSent++;
        return true;
    }

    private void sendSection(int k) throws IOException {
        int part = SAMPLES * 2 / 4;
        byte[] f = frame(0x40 + k, part);
        System.arraycopy(blow, k * part, f, 12, part);
        send(f);
        nextSection = k < 3 ? 0x41 + k : -1;
        notifyAll();
    }

    private void send(byte[] f) throws IOException {
        if (out != null) {
            out.write(f);
            out.flush();
        }
    }

    /** 12-byte header (type at [1], board version 0x8C at [9]) followed by the payload room. */
    private static byte[] frame(int type, int payload) {
        byte[] f = new byte[12 + payload];
        f[0] = (byte) 0xAA;
        f[1] = (byte) type;
        f[2] = (byte) (payload >> 8);
        f[3] = (byte) payload;
        f[9] = (byte) 0x8C;
        f[11] = (byte) 0xBB;
        return f;
    }

    /** Sample index of the pile-toe reflection at the given rate. */
    public int toeIndex(int hz) {
        return PULSE_START + Math.round(2 * pileLength / waveSpeed * hz);
    }

    /** The blow as 3952 bytes: accelerations whose running sum is the velocity trace. */
    public byte[] wave(int hz) {
        double[] v = new double[SAMPLES];
        int width = Math.max(4, hz / 1000);
        addPulse(v, PULSE_START, width, -20000);
        addPulse(v, toeIndex(hz), width, -6000);
        byte[] b = new byte[SAMPLES * 2];
        long last = 0;
        for (int i = 0; i < SAMPLES; i++) {
            long now = Math.round(v[i]);
            int a = (int) (now - last);
            last = now;
            b[2 * i] = (byte) (a >> 8);
            b[2 * i + 1] = (byte) a;
        }
        return b;
    }

    private static void addPulse(double[] v, int start, int width, double amplitude) {
        for (int i = 0; i < width && start + i < v.length; i++) {
            v[start + i] += amplitude * Math.sin(Math.PI * i / width);
        }
    }

    /** Switches the device off: it stops listening and drops its link. */
    public void close() throws IOException {
        server.close();
        synchronized (this) {
            if (link != null) {
                link.close();
            }
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8899;
        float length = args.length > 1 ? Float.parseFloat(args[1]) : 15f;
        int speed = args.length > 2 ? Integer.parseInt(args[2]) : 4000;
        long every = args.length > 3 ? Long.parseLong(args[3]) : 3000;
        MeasuringDevice device = new MeasuringDevice(port, length, speed);
        System.out.println("measuring device on 127.0.0.1:" + device.getPort());
        while (true) {
            Thread.sleep(every);
            if (device.blow(5000)) {
                System.out.println("blow " + device.blowsSent + " sent");
            }
        }
    }
}
