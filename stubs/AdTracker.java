package com.fenrevel;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the ad tracker https://ads.service.example/track.php, which is not rebuilt here.
 * It answers track.php with 200 on 127.0.0.1:443 and counts the hits. The build's argLine points
 * the name at this machine (-Djdk.net.hosts.file=stubs/hosts) and trusts the key that the build
 * makes with keytool (javax.net.ssl.trustStore), which this server also serves with.
 */
public class AdTracker {

  static int hits = 0;
  static HttpsServer server = null;

  public static synchronized void start() throws Exception {
    if (server != null) {
      return;
    }
    char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
    KeyStore keys = KeyStore.getInstance("PKCS12");
    FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"));
    keys.load(in, password);
    in.close();
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(keys, password);
    SSLContext ssl = SSLContext.getInstance("TLS");
    ssl.init(kmf.getKeyManagers(), null, null);
    server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
    server.setHttpsConfigurator(new HttpsConfigurator(ssl));
    server.createContext("/track.php", new HttpHandler() {
      public void handle(HttpExchange ex) throws IOException {
        hits++;
        ex.sendResponseHeaders(200, -1);
        ex.close();
      }
    });
    server.start();
  }
}
