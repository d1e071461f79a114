package com.fenrevel;

import android.os.Handler;
import android.os.Message;

import java.util.UUID;

/**
 * Sends data to a URL as an HTTP PUT on its own thread, and hands the outcome to the Handler as a
 * message whose obj is the response body, or the error's message.
 */
public class HttpConnection {

  Handler handler;

  public HttpConnection(Handler handler) {
    this.handler = handler;
  }

  public void put(final String url, final String data) {
    new Thread() {
      public void run() {
        String outcome = fileUpload.doFilePutUpload(data, url, UUID.randomUUID().toString());
        handler.sendMessage(Message.obtain(handler, 0, outcome));
      }
    }.start();
  }
}
