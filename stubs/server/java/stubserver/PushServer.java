// Stand-in for the app's push server (push.example:13810, read by push.MeteorPushService): a plain
// TCP server on a free loopback port. Frames both ways are "MD" + 4-byte big-endian length + UTF-8
// JSON. It keeps the frames each device sent (connect, checklive, ack), and
// push(...) sends {message,type,msgid} to every connected device. The app reaches it through the
// JVM system property musictherapy.push = "127.0.0.1:<port>".
package stubserver;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class PushServer {

    private final ServerSocket serverSocket;
    private final List<Socket> clients = new ArrayList<>();
    /** Every frame received, in order, as its text. */
    public final List<String> received = new ArrayList<>();

    private PushServer(ServerSocket serverSocket) {
        this.serverSocket = serverSocket;
    }

    public static PushServer start() throws IOException {
        PushServer server = new PushServer(new ServerSocket(0, 50, InetAddress.getLoopbackAddress()));
        Thread t = new Thread(server::acceptLoop, "push-accept");
        t.setDaemon(true);
        t.start();
        return server;
    }

    /** "127.0.0.1:port", the value of musictherapy.push. */
    public String address() {
        return serverSocket.getInetAddress().getHostAddress() + ":" + serverSocket.getLocalPort();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket s = serverSocket.accept();
                synchronized (this) {
                    clients.add(s);
                }
                Thread t = new Thread(() -> readLoop(s), "push-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void readLoop(Socket s) {
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            while (true) {
                byte[] head = new byte[2];
                in.readFully(head);
                if (head[0] != 'M' || head[1] != 'D') {
                    break;
                }
                byte[] body = new byte[in.readInt()];
                in.readFully(body);
                String text = new String(body, StandardCharsets.UTF_8);
                synchronized (this) {
                    received.add(text);
                    notifyAll();
                }
                System.out.println("[push] received " + text);
            }
        } catch (IOException e) {
            // the device went away
        }
        synchronized (this) {
            clients.remove(s);
        }
    }

    public synchronized List<String> received() {
        return new ArrayList<>(received);
    }

    /** Sends one push to every connected device. */
    public synchronized void push(String message, String type, String msgid) throws IOException {
        send(Json.write(Json.obj("message", message, "type", type, "msgid", msgid)));
    }

    private void send(String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        for (Socket s : clients) {
            OutputStream out = s.getOutputStream();
            out.write(new byte[]{'M', 'D', (byte) (body.length >> 24), (byte) (body.length >> 16),
                    (byte) (body.length >> 8), (byte) body.length});
            out.write(body);
            out.flush();
        }
    }

    public void stop() throws IOException {
        serverSocket.close();
        synchronized (this) {
            for (Socket s : clients) {
                s.close();
            }
            clients.clear();
        }
    }
}
