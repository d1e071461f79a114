/*
 * Calls the fileUpload static helpers from a worker thread and checks what reaches a LocalServer
 * or the tracker's hit counter. doFileUpload is expected to return an empty string and deliver the
 * server's reply later through the static fileUpload.h handler on the main looper. doFilePutUpload
 * returns the reply, or the exception message, directly. Results land in the fields result and
 * outcome for the test thread to assert.
 */
package com.fenrevel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each job runs on a worker thread, where Android wants network calls, as its first use may. */
@RunWith(RobolectricTestRunner.class)
public class fileUploadTest {

  String result;
  Object outcome;

  void onWorker(Runnable job) throws InterruptedException {
    Thread t = new Thread(job);
    t.start();
    // Waits at most 60 s; an exception in the job leaves result null.
    t.join(60000);
  }

  @Test
  public void doFileUploadPutsTheTextAndHandsTheOutcomeToTheHandler() throws Exception {
    final LocalServer server = new LocalServer("text/plain", "stored".getBytes());
    // The handler sits on the main looper, which Robolectric only runs when idled.
    final Handler handler = new Handler(Looper.getMainLooper()) {
      public void handleMessage(Message msg) {
        outcome = msg.obj;
      }
    };
    onWorker(new Runnable() {
      public void run() {
        // fileUpload.h is static, so it is set before the upload.
        fileUpload.h = handler;
        result = fileUpload.doFileUpload("<list/>", server.url("/up"));
      }
    });
    assertEquals("", result);
    assertEquals("PUT", server.await().method);
    assertEquals("<list/>", server.body);
    // Up to 200 rounds of 50 ms, about 10 s, each idling the looper so the posted message is
    // handled.
    for (int i = 0; i < 200 && outcome == null; i++) {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertEquals("stored", outcome);
  }

  @Test
  public void doFilePutUploadGivesTheReplyOrTheError() throws Exception {
    final LocalServer server = new LocalServer("text/plain", "ok".getBytes());
    onWorker(new Runnable() {
      public void run() {
        result = fileUpload.doFilePutUpload("<list/>", server.url("/up"), "g1");
      }
    });
    assertEquals("ok", result);
    assertEquals("PUT", server.await().method);
    // The third argument "g1" reaches the server as the filename header "g1.xml".
    assertEquals("g1.xml", server.filename);
    assertEquals("<list/>", server.body);

    final String closed = LocalServer.closedUrl();
    onWorker(new Runnable() {
      public void run() {
        result = fileUpload.doFilePutUpload("<list/>", closed, "g2");
      }
    });
    // A refused connection returns the exception's message instead of throwing.
    assertEquals("Connection refused", result);
  }

  @Test
  public void testConnectionStopsAtTheTrackersFirstOk() throws Exception {
    AdTracker.start();
    // hits is static and shared across tests, so the count is taken before the call.
    final int before = AdTracker.hits;
    onWorker(new Runnable() {
      public void run() {
        fileUpload.testConnection();
      }
    });
    // Exactly one hit is expected.
    assertEquals(before + 1, AdTracker.hits);
  }
}
