// Stand-in for the download server downloads.example (see README): serves the files of one folder
// over HTTP on port 80 and HTTPS on port 443. At its start it makes a self-signed certificate for
// downloads.example and a trust store of it, target/download-server/truststore.p12, that the JVM
// is given with -Djavax.net.ssl.trustStore; stubs/hosts points the name at this machine.
// Alone: java stubs/DownloadServer.java FOLDER (as root, from the project's folder).
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class DownloadServer {

    static final String KEYS = "target/download-server";
    static final String PASSWORD = "changeit";

    private static boolean started;

    public static void main(String[] args) throws Exception {
        start(new File(args[0]));
    }

    /** Serves folder from now on; a second call in the same JVM does nothing. */
    public static synchronized void start(final File folder) throws Exception {
        if (started) {
            return;
        }
        File keys = new File(KEYS);
        keys.mkdirs();
        for (File old : keys.listFiles()) {
            old.delete();
        }
        String server = KEYS + "/server.p12";
        keytool("-genkeypair", "-alias", "server", "-keyalg", "RSA", "-validity", "30", "-dname", "CN=downloads.example",
                "-ext", "SAN=dns:downloads.example", "-keystore", server, "-storepass", PASSWORD);
        keytool("-exportcert", "-alias", "server", "-keystore", server, "-storepass", PASSWORD, "-file", KEYS + "/server.crt");
        keytool("-importcert", "-noprompt", "-alias", "server", "-file", KEYS + "/server.crt",
                "-keystore", KEYS + "/truststore.p12", "-storepass", PASSWORD);

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(server);
        keyStore.load(in, PASSWORD.toCharArray());
        in.close();
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        HttpHandler files = new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                File file = new File(folder, exchange.getRequestURI().getPath());
                if (!file.isFile()) {
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    exchange.sendResponseHeaders(200, file.length());
                    OutputStream out = exchange.getResponseBody();
                    Files.copy(file.toPath(), out);
                    out.close();
                }
                exchange.close();
            }
        };
        HttpServer http = HttpServer.create(new InetSocketAddress(80), 0);
        http.createContext("/", files);
        http.start();
        HttpsServer https = HttpsServer.create(new InetSocketAddress(443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", files);
        https.start();
        started = true;
    }

    private static void keytool(String... args) throws Exception {
        String[] command = new String[args.length + 1];
        command[0] = System.getProperty("java.home") + "/bin/keytool";
        System.arraycopy(args, 0, command, 1, args.length);
        Process process = new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        if (process.waitFor() != 0) {
            throw new IOException("keytool " + args[0] + " failed");
        }
    }
}
