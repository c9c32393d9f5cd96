package testsupport;

import com.example.proto.ImageProto;
import com.example.proto.Message;
import com.example.proto.Messages;
import com.example.proto.ResponsePacket;
import com.example.proto.ResponseParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * The other user in a test: a client that speaks the app's frames to the stand-in server over
 * TLS, built with the generated protocol classes and read with the app's own ResponseParser.
 */
public final class Peer implements AutoCloseable {

    public final String number;
    private final SSLSocket socket;
    private final OutputStream out;
    private final LinkedBlockingQueue<ResponsePacket> received = new LinkedBlockingQueue<>();
    private long sequence = 1;

    public Peer(String number, String password) throws Exception {
        this.number = number;
        int port = Backend.server().getPort();
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, null, null);
        socket = (SSLSocket) context.getSocketFactory().createSocket("127.0.0.1", port);
        socket.startHandshake();
        out = socket.getOutputStream();
        Thread reader = new Thread(() -> {
            ResponseParser parser = new ResponseParser();
            byte[] buffer = new byte[16384];
            try {
                InputStream in = socket.getInputStream();
                int n;
                while ((n = in.read(buffer)) > 0) {
                    for (ResponsePacket p = parser.parse(buffer, n); p != null; p = parser.next()) {
                        received.add(p);
                    }
                }
            } catch (Exception ignored) {
                // the socket was closed
            }
        });
        reader.setDaemon(true);
        reader.start();
        send(7, Message.Envelope.newBuilder().setLogin(Message.Login.newBuilder()
                .setHeader(header()).setPassword(password)));
        expect(8);
    }

    public ImageProto.Header header() {
        return ImageProto.Header.newBuilder().setUserId(number).setClientName("test-peer")
                .setSequence(sequence++).build();
    }

    /** Sends a kind-0 frame of the given type. */
    public void send(int type, Message.Envelope.Builder envelope) throws Exception {
        write(0, type, envelope.setVersion(1).build().toByteArray());
    }

    /** Sends a kind-3 (stream) frame of the given type. */
    public void sendStream(int type, Messages.Settings2.Builder settings) throws Exception {
        write(3, type, settings.setVersion(1).build().toByteArray());
    }

    private synchronized void write(int kind, int type, byte[] payload) throws Exception {
        ByteBuffer frame = ByteBuffer.allocate(10 + payload.length);
        frame.putShort((short) kind).putShort((short) type).putInt(payload.length);
        frame.put((byte) '\r').put((byte) '\n').put(payload);
        out.write(frame.array());
        out.flush();
    }

    /** The next received frame of this kind-0 type (others are skipped), within 20 s. */
    public Message.Envelope expect(int type) throws Exception {
        return expectPacket(0, type).getMessage();
    }

    /** The next received stream frame of this type, within 20 s. */
    public Messages.Settings2 expectStream(int type) throws Exception {
        return expectPacket(3, type).getStreamPacket().getMessage();
    }

    private ResponsePacket expectPacket(int kind, int type) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            Backend.idleMain();
            ResponsePacket p = received.poll(50, TimeUnit.MILLISECONDS);
            if (p == null || p.getType() != kind) {
                continue;
            }
            int number = kind == 0
                    ? (p.getMessageType() == null ? -1 : p.getMessageType().getNumber())
                    : (p.getStreamPacket().getMessageType() == null ? -1
                            : p.getStreamPacket().getMessageType().getNumber());
            if (number == type) {
                return p;
            }
        }
        throw new AssertionError(number + " received no frame of type " + type);
    }

    @Override
    public void close() throws Exception {
        socket.close();
    }
}
