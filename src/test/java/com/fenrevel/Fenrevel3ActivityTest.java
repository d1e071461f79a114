/*
 * Drives Fenrevel3Activity as Robolectric starts it from the launcher or from a text share, and
 * checks the name field, the toasts, the saved-name file and the page each path opens. Opened
 * pages arrive as ACTION_VIEW intents that opened() polls for, because the share path opens its
 * page from another thread after setup returns. Activities are never finished and the saved name
 * stays on disk within a test, so a second start in the same test sees it.
 */
package com.fenrevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The screen and share jobs, through the activity as Robolectric starts it. Never finished. */
@RunWith(RobolectricTestRunner.class)
public class Fenrevel3ActivityTest {

  static Fenrevel3Activity start(Intent intent) {
    // setup() runs the activity through create, start and resume, so its views exist on return.
    return Robolectric.buildActivity(Fenrevel3Activity.class, intent).setup().get();
  }

  static Fenrevel3Activity share(String text) {
    // Matches a plain-text share: ACTION_SEND, type text/plain, the text in EXTRA_TEXT.
    return start(new Intent(Intent.ACTION_SEND).setType("text/plain")
        .putExtra(Intent.EXTRA_TEXT, text));
  }

  /** Waits up to 20 s for the next page that the app opens: the share flow opens it later. */
  static String opened(Fenrevel3Activity activity) throws InterruptedException {
    Intent intent;
    // 400 tries of 50 ms give the 20 s limit; if nothing starts, intent stays null and the next
    // line throws.
    for (int i = 0; (intent = shadowOf(activity).getNextStartedActivity()) == null && i < 400; i++) {
      Thread.sleep(50);
    }
    assertEquals(Intent.ACTION_VIEW, intent.getAction());
    // Every page the app opens must carry new_window set to true.
    assertTrue(intent.getBooleanExtra("new_window", false));
    return intent.getDataString();
  }

  static EditText nameField(Fenrevel3Activity activity) {
    return (EditText) activity.findViewById(R.id.ETuserName);
  }

  static String saved(Fenrevel3Activity activity) throws Exception {
    // The activity keeps the typed name in this private file, read back here without a charset
    // argument.
    FileInputStream in = activity.openFileInput("fenrevel_username.txt");
    String s = new String(in.readAllBytes());
    in.close();
    return s;
  }

  @Test
  public void launcherStartWithoutSavedNameShowsNew() {
    Fenrevel3Activity activity = start(new Intent(Intent.ACTION_MAIN));
    // With no saved file the field falls back to "new".
    assertEquals("new", nameField(activity).getText().toString());
    // showedToast matches any toast shown so far, not only the latest.
    assertTrue(ShadowToast.showedToast("previous username not found"));

    // A configuration change recreates the form, and the process goes on.
    activity = Robolectric.buildActivity(Fenrevel3Activity.class, new Intent(Intent.ACTION_MAIN))
        .setup().recreate().get();
    // Nothing was saved, so the recreated form shows "new" again.
    assertEquals("new", nameField(activity).getText().toString());
  }

  @Test
  public void loginOpensTheServicePage() throws Exception {
    Fenrevel3Activity activity = start(new Intent(Intent.ACTION_MAIN));
    // performClick runs the listener at once, so the toast is already recorded.
    activity.findViewById(R.id.buttonLogin).performClick();
    assertTrue(ShadowToast.showedToast("Loading........"));
    assertEquals("https://api.service.example/", opened(activity));
  }

  @Test
  public void publicSavesTheNameAndOpensTheUserPage() throws Exception {
    Fenrevel3Activity activity = start(new Intent(Intent.ACTION_MAIN));
    nameField(activity).setText("alice");
    activity.findViewById(R.id.buttonPublic).performClick();
    assertEquals("alice", saved(activity));
    // The welcome toast puts the name on a second line.
    assertEquals("Welcome\nalice", ShadowToast.getTextOfLatestToast());
    assertEquals("https://my.service.example/alice", opened(activity));
    // A fresh launcher start reads the saved file and prefills the field.
    assertEquals("alice", nameField(start(new Intent(Intent.ACTION_MAIN))).getText().toString());

    nameField(activity).setText("");
    activity.findViewById(R.id.buttonPublic).performClick();
    // An empty field is saved as "username".
    assertEquals("username", saved(activity));
  }

  @Test
  public void shareOfALinkOpensItsBookmark() throws Exception {
    String page = "<html><head><title>My Page</title>"
        + "<meta name=\"description\" content=\"Tips & more\">"
        + "<meta name=\"keywords\" content=\"a,b\"></head></html>";
    String link = new LocalServer("text/html", page.getBytes("UTF-8")).url("/page");
    // Each value is URI-encoded: "Tips & more" becomes Tips%20%26%20more and "a,b" becomes a%2Cb,
    // in the order bkmk, desc, title, keys.
    assertEquals("https://api.service.example/index.php?bkmk=" + Uri.encode(link)
        + "&desc=Tips%20%26%20more&title=My%20Page&keys=a%2Cb", opened(share(link)));

    // Text that is no link gives only bkmk plus title=none, with no desc or keys.
    assertEquals("https://api.service.example/index.php?bkmk=just%20text&title=none",
        opened(share("just text")));

    // A page that gives no answer for 3 s: the screen starts at once, without waiting for it.
    final ServerSocket slow = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
    // Closing the socket after 3 s ends the app's wait for that page.
    new Thread() {
      public void run() {
        try {
          Thread.sleep(3000);
          slow.close();
        } catch (Exception e) {
        }
      }
    }.start();
    Fenrevel3Activity activity = share("http://127.0.0.1:" + slow.getLocalPort() + "/");
    // peek leaves the queue intact; nothing must be open before the page has answered.
    assertNull(shadowOf(activity).peekNextStartedActivity());
    // When the page fails, the bookmark falls back to title=none.
    assertTrue(opened(activity).endsWith("&title=none"));
  }

  @Test
  public void toastOutShowsThroughTheActivity() {
    start(new Intent(Intent.ACTION_MAIN));
    // toastOut is static; an activity is started first and the toast is expected to appear.
    Fenrevel3Activity.toastOut("hello");
    assertEquals("hello", ShadowToast.getTextOfLatestToast());
  }
}
