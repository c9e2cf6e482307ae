// Stands in for the mail server that EmailSender talks to: a small SMTP server (JDK only) with
// STARTTLS from a PKCS12 key store; it answers 235 to the app's line after TLS and saves each
// message as <outDir>/<timestamp>-<n>.eml.
// Run alone: java stubs/server/stub/smtp/SmtpServer.java <port> <keystore.p12> <storepass> <outDir>
package stub.smtp;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class SmtpServer {
    private final int port;
    private final File keyStore;
    private final char[] password;
    private final File outDir;
    private final AtomicInteger count = new AtomicInteger();
    private SSLContext sslContext;
    private ServerSocket serverSocket;

    public SmtpServer(int port, File keyStore, char[] password, File outDir) {
        this.port = port;
        this.keyStore = keyStore;
        this.password = password;
        this.outDir = outDir;
    }

    public void start() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        sslContext = SSLContext.getInstance("TLS");
        sslContext.init(kmf.getKeyManagers(), null, null);
        outDir.mkdirs();

        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(port));
        Thread acceptor = new Thread(this::acceptLoop, "smtp-stub");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                // Each connection gets its own thread.
                Thread session = new Thread(() -> serve(socket), "smtp-stub-session");
                session.setDaemon(true);
                session.start();
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    private void serve(Socket socket) {
        try {
            Socket s = socket;
            boolean tls = false;
            BufferedReader in = reader(s);
            OutputStream out = s.getOutputStream();
            reply(out, "220 localhost ESMTP stand-in");
            String line;
            while ((line = in.readLine()) != null) {
                // Only the first word is matched, case-insensitively. After TLS, any word not
                // handled below, AUTH included, gets 235 with no credentials read, whereas a
                // standard server answers unknown verbs with 500 and AUTH LOGIN with 334 prompts.
                String cmd = line.split(" ", 2)[0].toUpperCase();
                if (cmd.equals("EHLO")) {
                    // After TLS no extensions are listed, so no AUTH mechanism is advertised, as a
                    // real server taking logins would do.
                    reply(out, tls ? "250 localhost" : "250-localhost\r\n250 STARTTLS");
                } else if (cmd.equals("HELO") || cmd.equals("RSET") || cmd.equals("NOOP")) {
                    reply(out, "250 OK");
                } else if (cmd.equals("QUIT")) {
                    reply(out, "221 Bye");
                    break;
                } else if (cmd.equals("STARTTLS") && !tls) {
                    reply(out, "220 Ready to start TLS");
                    SSLSocket ssl = (SSLSocket) sslContext.getSocketFactory()
                            .createSocket(s, "localhost", s.getPort(), true);
                    ssl.setUseClientMode(false);
                    ssl.startHandshake();
                    s = ssl;
                    tls = true;
                    in = reader(s);
                    out = s.getOutputStream();
                } else if (!tls) {
                    reply(out, "530 Must issue a STARTTLS command first");
                } else if (cmd.equals("MAIL") || cmd.equals("RCPT")) {
                    // Sender and recipient are not parsed, and no MAIL, RCPT, DATA order is
                    // enforced; RFC 5321 servers answer a bad sequence with 503.
                    reply(out, "250 OK");
                } else if (cmd.equals("DATA")) {
                    reply(out, "354 End data with <CR><LF>.<CR><LF>");
                    save(readData(in));
                    reply(out, "250 OK");
                } else {
                    // The app's empty line after TLS.
                    reply(out, "235 Authentication successful");
                }
            }
            s.close();
        } catch (IOException e) {
            // the client went away
        }
    }

    private static BufferedReader reader(Socket s) throws IOException {
        return new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
    }

    private static void reply(OutputStream out, String text) throws IOException {
        out.write((text + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
    }

    private static byte[] readData(BufferedReader in) throws IOException {
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        String line;
        while ((line = in.readLine()) != null && !line.equals(".")) {
            if (line.startsWith(".")) {
                line = line.substring(1);
            }
            message.write((line + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
        }
        return message.toByteArray();
    }

    private void save(byte[] message) throws IOException {
        String name = System.currentTimeMillis() + "-" + count.incrementAndGet() + ".eml";
        // Written aside and moved in, so a reader of outDir never sees half a message.
        File part = new File(outDir, name + ".part");
        Files.write(part.toPath(), message);
        Files.move(part.toPath(), new File(outDir, name).toPath(), StandardCopyOption.ATOMIC_MOVE);
    }

    public static void main(String[] args) throws Exception {
        SmtpServer server = new SmtpServer(Integer.parseInt(args[0]), new File(args[1]),
                args[2].toCharArray(), new File(args[3]));
        server.start();
        System.out.println("SMTP stand-in listening on " + args[0] + ", saving to " + args[3]);
        Thread.currentThread().join();
    }
}
