// Stands in for the app's messaging server, the far end of com.example.net.TlsConnection. It is
// written from what the app sends (com.example.proto.PacketBuilder) and what it reads
// (com.example.messaging.ResponseHandler): a TLS socket on 127.0.0.1 carrying frames of
// [short kind][short type][int length]["\r\n"][payload], big-endian, where kind 0 carries a
// Message.Envelope and kind 3 a Messages.Settings2. Accounts, contacts, groups, calls, streams and
// channels live in memory while it runs; notifications for a user who is offline are held until
// that user logs in and asks for them. MessagingHandler does the kind-0 work and MessagingStreams
// the kind-3 work.
package standin;

import com.example.proto.Message;
import com.example.proto.Messages;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import javax.net.ssl.SSLServerSocket;

public class MessagingServer {

    /** One STUN/TURN entry of the list answered to E_GET_STUN_TURN_RQT. */
    static final class TurnEntry {
        final String stunHost, turnHost, user, password;
        final int stunPort, turnPort;
        final Message.TransportType transport;

        TurnEntry(String stunHost, int stunPort, String turnHost, int turnPort, Message.TransportType transport,
                  String user, String password) {
            this.stunHost = stunHost;
            this.stunPort = stunPort;
            this.turnHost = turnHost;
            this.turnPort = turnPort;
            this.transport = transport;
            this.user = user;
            this.password = password;
        }
    }

    /** One frame ready to write: the 10-byte header and the payload. */
    static final class Frame {
        final int kind, type;
        final byte[] bytes;

        Frame(int kind, int type, byte[] payload) {
            this.kind = kind;
            this.type = type;
            ByteBuffer buffer = ByteBuffer.allocate(10 + payload.length);
            buffer.putShort((short) kind).putShort((short) type).putInt(payload.length);
            buffer.put((byte) '\r').put((byte) '\n').put(payload);
            bytes = buffer.array();
        }
    }

    /** One connection from the app. Frames go out in order through its own writer thread. */
    final class Session {
        final Socket socket;
        final LinkedBlockingQueue<Frame> queue = new LinkedBlockingQueue<>();
        volatile boolean closed;
        /** The logged-in number, null until a login succeeds. */
        String user;

        Session(Socket socket) {
            this.socket = socket;
        }

        void send(Frame frame) {
            if (!closed) queue.add(frame);
        }

        void close() {
            closed = true;
            queue.add(new Frame(-1, 0, new byte[0]));
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }

        void writeLoop() {
            try {
                OutputStream out = socket.getOutputStream();
                while (true) {
                    Frame frame = queue.take();
                    if (frame.kind < 0 || closed) break;
                    // TlsConnection hands each read() to the parser and drops a read of exactly
                    // 16384 bytes, so no TLS record is let grow to that size
                    for (int off = 0; off < frame.bytes.length; off += 16000) {
                        out.write(frame.bytes, off, Math.min(16000, frame.bytes.length - off));
                        out.flush();
                    }
                    log("-> " + label(this) + " kind " + frame.kind + " type " + frame.type);
                }
            } catch (Exception e) {
                if (!closed) log("write failed for " + label(this) + ": " + e);
            }
            close();
        }

        void readLoop() {
            try {
                DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                while (true) {
                    int kind = in.readShort();
                    int type = in.readShort() & 0xffff;
                    int length = in.readInt();
                    int cr = in.read(), lf = in.read();
                    if (cr != '\r' || lf != '\n' || length < 0 || length > 16 * 1024 * 1024) {
                        log("bad frame header from " + label(this) + ", closing");
                        break;
                    }
                    byte[] payload = new byte[length];
                    in.readFully(payload);
                    log("<- " + label(this) + " kind " + kind + " type " + type);
                    try {
                        synchronized (MessagingServer.this) {
                            if (kind == 0) {
                                handler.handle(this, type, Message.Envelope.parseFrom(payload));
                            } else if (kind == 3) {
                                streams.handle(this, type, Messages.Settings2.parseFrom(payload));
                            }
                        }
                    } catch (Exception e) {
                        log("request type " + type + " failed: " + e);
                        e.printStackTrace();
                    }
                }
            } catch (EOFException e) {
                // the app closed the socket
            } catch (IOException e) {
                if (!closed) log("read failed for " + label(this) + ": " + e);
            }
            synchronized (MessagingServer.this) {
                handler.disconnected(this);
            }
            close();
        }
    }

    // ---- settings ----
    String s3AccessKey = System.getProperty("standin.s3.accessKey", "standin-access-key");
    String s3SecretKey = System.getProperty("standin.s3.secretKey", "standin-secret-key");
    String s3Bucket = System.getProperty("standin.s3.bucket", "standin-bucket");
    String balanceUrl = System.getProperty("standin.balanceUrl", "");
    final List<TurnEntry> turnServers = new ArrayList<>();
    /** Brand pin -> (url name -> url); the pin "*" answers any brand pin without its own list. */
    final Map<String, LinkedHashMap<String, String>> brandPinUrls = new HashMap<>();
    private String keyStorePath = System.getProperty("standin.keystore");
    private String keyStorePassword = System.getProperty("standin.keystorePassword");

    // ---- runtime ----
    final MessagingHandler handler = new MessagingHandler(this);
    final MessagingStreams streams = new MessagingStreams(this);
    private MessagingTls tls;
    private SSLServerSocket serverSocket;
    private final List<Session> sessions = new ArrayList<>();
    private volatile boolean running;

    /**
     * Settings come from system properties when set (standin.s3.accessKey, standin.s3.secretKey,
     * standin.s3.bucket, standin.balanceUrl, standin.turn, standin.brandPinUrls, standin.keystore,
     * standin.keystorePassword) and can be changed with the setters before start().
     */
    public MessagingServer() {
        String turn = System.getProperty("standin.turn");
        if (turn != null) {
            // entries split by ';', each "stunHost:stunPort,turnHost:turnPort,TRANSPORT,user,password"
            for (String entry : turn.split(";")) {
                if (entry.trim().isEmpty()) continue;
                String[] f = entry.trim().split(",", -1);
                String[] stun = f[0].split(":");
                String[] turnAddress = f[1].split(":");
                addTurnServer(stun[0], Integer.parseInt(stun[1]), turnAddress[0], Integer.parseInt(turnAddress[1]),
                        Message.TransportType.valueOf("E_TRANSPORT_" + f[2].trim().toUpperCase()),
                        f.length > 3 ? f[3] : "", f.length > 4 ? f[4] : "");
            }
        } else {
            addTurnServer("127.0.0.1", 3478, "127.0.0.1", 3478, Message.TransportType.E_TRANSPORT_UDP, "standin", "standin");
        }
        String pins = System.getProperty("standin.brandPinUrls");
        if (pins != null) {
            // lists split by ';', each "pin|name=url,name=url"
            for (String entry : pins.split(";")) {
                if (entry.trim().isEmpty()) continue;
                String[] f = entry.split("\\|", 2);
                LinkedHashMap<String, String> urls = new LinkedHashMap<>();
                if (f.length > 1) {
                    for (String pair : f[1].split(",")) {
                        int eq = pair.indexOf('=');
                        if (eq > 0) urls.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                    }
                }
                setBrandPinUrls(f[0].trim(), urls);
            }
        }
    }

    /** The S3 access key, secret key and bucket that LoginResponse hands to the app. */
    public MessagingServer setS3(String accessKey, String secretKey, String bucket) {
        s3AccessKey = accessKey;
        s3SecretKey = secretKey;
        s3Bucket = bucket;
        return this;
    }

    /** Drops the STUN/TURN list (the default holds one entry on 127.0.0.1:3478). */
    public MessagingServer clearTurnServers() {
        turnServers.clear();
        return this;
    }

    public MessagingServer addTurnServer(String stunHost, int stunPort, String turnHost, int turnPort,
                                         Message.TransportType transport, String user, String password) {
        turnServers.add(new TurnEntry(stunHost, stunPort, turnHost, turnPort, transport, user, password));
        return this;
    }

    /** The named URLs answered for a brand pin; "*" serves every brand pin without its own list. */
    public MessagingServer setBrandPinUrls(String brandPin, Map<String, String> urls) {
        brandPinUrls.put(brandPin, new LinkedHashMap<>(urls));
        return this;
    }

    /** The balance URL answered to the SIP registration (E_REGISTER_SIP_USER_RSP). */
    public MessagingServer setBalanceUrl(String url) {
        balanceUrl = url;
        return this;
    }

    /** Uses the key and certificate of a PKCS12 key store instead of making one at start. */
    public MessagingServer setKeyStore(String path, String password) {
        keyStorePath = path;
        keyStorePassword = password;
        return this;
    }

    /** Listens on 127.0.0.1 at the given port; 0 picks a free port (see getPort()). */
    public synchronized void start(int port) throws Exception {
        tls = keyStorePath != null ? new MessagingTls(keyStorePath, keyStorePassword) : new MessagingTls();
        serverSocket = (SSLServerSocket) tls.serverContext().getServerSocketFactory().createServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        running = true;
        Thread acceptor = new Thread(this::acceptLoop, "standin-messaging-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        log("listening on 127.0.0.1:" + getPort());
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** The certificate the server presents. */
    public X509Certificate getCertificate() {
        return tls.getCertificate();
    }

    /** Writes a PKCS12 trust store (password "changeit") with the server certificate. */
    public void writeTrustStore(String path) throws Exception {
        tls.writeTrustStore(path);
    }

    public void stop() {
        running = false;
        try {
            if (serverSocket != null) serverSocket.close();
        } catch (IOException ignored) {
        }
        List<Session> open;
        synchronized (this) {
            open = new ArrayList<>(sessions);
        }
        for (Session session : open) session.close();
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket socket = serverSocket.accept();
                Session session = new Session(socket);
                synchronized (this) {
                    sessions.add(session);
                }
                Thread reader = new Thread(session::readLoop, "standin-messaging-read");
                Thread writer = new Thread(session::writeLoop, "standin-messaging-write");
                reader.setDaemon(true);
                writer.setDaemon(true);
                writer.start();
                reader.start();
            } catch (IOException e) {
                if (running) log("accept failed: " + e);
            }
        }
    }

    /**
     * The operator's side of a promotion it pushes to a user: held for the user with the other
     * held items, so that the user's next login is told of pending notifications and asks for them.
     */
    public synchronized void holdPromotion(String number) {
        handler.held.computeIfAbsent(number, k -> new ArrayList<>()).add(new MessagingHandler.Held(null, "promotion", null));
    }

    synchronized void forget(Session session) {
        sessions.remove(session);
    }

    // ---- frames ----

    static Frame frame(int type, Message.Envelope.Builder envelope) {
        return new Frame(0, type, envelope.setVersion(1).build().toByteArray());
    }

    static Frame streamFrame(int type, Messages.Settings2.Builder settings) {
        return new Frame(3, type, settings.setVersion(1).build().toByteArray());
    }

    static String label(Session session) {
        return session.user != null ? session.user : "unregistered " + session.socket.getPort();
    }

    static void log(String text) {
        if (Boolean.getBoolean("standin.quiet")) return;
        System.out.println("[messaging stand-in] " + text);
    }

    /**
     * Starts the server: args[0] is the port (default 0 = a free one). With the system property
     * standin.truststoreOut the server certificate is also written as a PKCS12 trust store
     * (password "changeit") for the app's javax.net.ssl.trustStore.
     */
    public static void main(String[] args) throws Exception {
        MessagingServer server = new MessagingServer();
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        String trustOut = System.getProperty("standin.truststoreOut");
        if (trustOut != null) {
            server.writeTrustStore(trustOut);
            log("trust store written to " + trustOut);
        }
        System.out.println("Messaging stand-in listening on 127.0.0.1:" + server.getPort());
        Thread.currentThread().join();
    }
}
