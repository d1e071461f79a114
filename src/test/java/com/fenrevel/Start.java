package com.fenrevel;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Toast;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's start: runs Fenrevel3Activity under Robolectric as Android's launcher starts it or,
 * with -Dshare=<text>, as a share of that text does, and prints what a user would see. With
 * -Dclick=Login or -Dclick=Public (and -Dname=<name> typed in the field first) that button is
 * pressed, and then the launcher starts the app again. The activity is never destroyed.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

  int toastsSeen = 0;

  @Test
  public void run() throws InterruptedException {
    String share = System.getProperty("share");
    if (share != null) {
      System.out.println("== share of: " + share);
      Fenrevel3Activity shared = launch(new Intent(Intent.ACTION_SEND).setType("text/plain")
          .putExtra(Intent.EXTRA_TEXT, share));
      // The page is fetched on the app's own thread: wait up to 60 s for the link it opens.
      for (int i = 0; i < 600 && shadowOf(shared).peekNextStartedActivity() == null; i++) {
        Thread.sleep(100);
      }
      shadowOf(Looper.getMainLooper()).idle();
      show(shared);
      return;
    }
    System.out.println("== launcher start");
    Fenrevel3Activity activity = launch(new Intent(Intent.ACTION_MAIN));
    show(activity);
    String click = System.getProperty("click");
    if (click == null) {
      return;
    }
    EditText et = (EditText) activity.findViewById(R.id.ETuserName);
    if (System.getProperty("name") != null) {
      et.setText(System.getProperty("name"));
    }
    System.out.println("== typed [" + et.getText() + "], pressed " + click);
    activity.findViewById("Login".equals(click) ? R.id.buttonLogin : R.id.buttonPublic)
        .performClick();
    show(activity);
    System.out.println("== launcher start again");
    show(launch(new Intent(Intent.ACTION_MAIN)));
  }

  Fenrevel3Activity launch(Intent intent) {
    return Robolectric.buildActivity(Fenrevel3Activity.class, intent).setup().get();
  }

  void show(Fenrevel3Activity activity) {
    List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
    for (; toastsSeen < toasts.size(); toastsSeen++) {
      Object text = ReflectionHelpers.getField(shadowOf(toasts.get(toastsSeen)), "text");
      System.out.println("toast: " + text);
    }
    System.out.println("name field: " + ((EditText) activity.findViewById(R.id.ETuserName)).getText());
    Intent opened;
    while ((opened = shadowOf(activity).getNextStartedActivity()) != null) {
      System.out.println("opens: " + opened.getAction() + " " + opened.getData()
          + " new_window=" + opened.getBooleanExtra("new_window", false));
    }
  }
}
