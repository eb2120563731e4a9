/*
 * Stand-in for the outside HTTPS services the app calls, which cannot be reached here: the update
 * server and the tips site (the files under stubs/www, whose paths mirror the URL paths), the
 * registration server, and the account server, a licence server that always refuses. It listens on
 * 127.0.0.1:443 with the certificate that the build makes in target/standin; the JVM's hosts file
 * (stubs/hosts) sends the services' host names here and its trust store trusts that certificate.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {
	private static final char[] PASSWORD = "changeit".toCharArray();
	private static HttpsServer server;

	/**
	 * Starts the server once per JVM; a later call, from this or another class loader, finds the
	 * port taken and leaves the running server alone.
	 */
	public static synchronized void start() throws Exception {
		if (server != null) {
			return;
		}
		HttpsServer created;
		try {
			created = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		} catch (BindException e) {
			return;
		}
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream("target/standin/server.p12")) {
			keyStore.load(in, PASSWORD);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keyStore, PASSWORD);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keyManagers.getKeyManagers(), null, null);
		created.setHttpsConfigurator(new HttpsConfigurator(ssl));

		created.createContext("/", StandInServer::serveFile);
		created.createContext("/registration/register.aspx", StandInServer::register);
		created.createContext("/coderauth.php", exchange -> answer(exchange, 200,
				"{\"code-unlock-status\":\"refused\",\"error-message\":\"The account could not be verified.\"}"));
		created.createContext("/resetpasswordpost.php", exchange -> answer(exchange, 200, "Request received."));
		created.start();
		server = created;
	}

	private static void serveFile(HttpExchange exchange) throws IOException {
		File file = new File("stubs/www", exchange.getRequestURI().getPath());
		if (file.isFile()) {
			answer(exchange, 200, Files.readAllBytes(file.toPath()));
		} else {
			answer(exchange, 404, "Not found.");
		}
	}

	private static void register(HttpExchange exchange) throws IOException {
		Map<String, String> fields = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : (query == null ? "" : query).split("&")) {
			String[] parts = pair.split("=", 2);
			fields.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
		}
		if (fields.getOrDefault("username", "").isEmpty() || fields.getOrDefault("entityname", "").isEmpty()) {
			answer(exchange, 400, "Username and entity name are required.");
			return;
		}
		System.out.println("registration: username=" + fields.get("username") + " entityname=" + fields.get("entityname")
				+ " machineid=" + fields.get("machineid") + " subscriptionid=" + fields.get("subscriptionid"));
		answer(exchange, 200, "Registered.");
	}

	private static void answer(HttpExchange exchange, int status, String body) throws IOException {
		answer(exchange, status, body.getBytes("UTF-8"));
	}

	private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.getRequestBody().readAllBytes();
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
