package com.fenrevel;

import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** A server on 127.0.0.1 for the tests: answers with one reply and keeps the last request. */
class LocalServer {

  final HttpServer server;
  /**
   * Count of 1: only the first request releases waiters.
   */
  final CountDownLatch received = new CountDownLatch(1);
  int requests;
  String method, query, filename, body;

  LocalServer(final String type, final byte[] reply) throws IOException {
    // Port 0 lets the system choose a free port; backlog 0 asks for the default.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", new HttpHandler() {
      public void handle(HttpExchange ex) throws IOException {
        requests++;
        method = ex.getRequestMethod();
        query = ex.getRequestURI().getQuery();
        filename = ex.getRequestHeaders().getFirst("filename");
        // The body is read fully before the reply is sent.
        body = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
        ex.getResponseHeaders().set("Content-Type", type);
        // A zero-length reply passes 0, which means chunked here, and still ends as an empty body
        // on close.
        ex.sendResponseHeaders(200, reply.length);
        ex.getResponseBody().write(reply);
        ex.close();
        // Counting down after close means the reply is sent before await() returns.
        received.countDown();
      }
    });
    server.start();
  }

  String url(String path) {
    return "http://127.0.0.1:" + server.getAddress().getPort() + path;
  }

  /** Waits for the first request, so its fields can be read. */
  LocalServer await() throws InterruptedException {
    // Fails after 20 s instead of hanging.
    assertTrue(received.await(20, TimeUnit.SECONDS));
    return this;
  }

  /** A URL on a port where nothing listens. */
  static String closedUrl() throws IOException {
    // Binding port 0 and closing at once yields a port where nothing listens.
    ServerSocket s = new ServerSocket(0);
    s.close();
    return "http://127.0.0.1:" + s.getLocalPort() + "/";
  }
}
