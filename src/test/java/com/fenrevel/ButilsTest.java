package com.fenrevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric supplies the Android classes used here (Activity, Drawable, toast and intent
 * shadows) on the plain JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class ButilsTest {

  @Test
  public void getkHtmlFromUrlGivesThePageTextOrNull() throws Exception {
    String page = "<html><title>Short</title></html>";
    // The whole response body must come back unchanged as the page text.
    assertEquals(page, Butils.getkHtmlFromUrl(
        new LocalServer("text/html", page.getBytes("UTF-8")).url("/")));
    // A scheme other than http, text that is no URL, and a port where nothing listens all give
    // null.
    assertNull(Butils.getkHtmlFromUrl("ftp://127.0.0.1/page"));
    assertNull(Butils.getkHtmlFromUrl("no link"));
    assertNull(Butils.getkHtmlFromUrl(LocalServer.closedUrl()));
  }

  @Test
  public void extractHelpersGiveTheFieldOrNull() {
    // The description meta name is capitalised here, and the test still expects its content.
    String page = "<head><title>The Title</title><meta name=\"Description\" content=\"About it\">"
        + "<meta name=\"keywords\" content=\"one, two\"></head>";
    assertEquals("The Title", Butils.extractTitleFromHtml(page));
    assertEquals("About it", Butils.extractDescriptionFromHtml(page));
    assertEquals("one, two", Butils.extractKeywordsFromHtml(page));
    assertEquals("Hi", Butils.extractTitleFromHtml("<title>Hi</title>"));

    // The keywords meta has no content attribute and there is no title or description, so each
    // extractor must give null.
    String bare = "<head><meta name=\"keywords\"></head>";
    assertNull(Butils.extractTitleFromHtml(bare));
    assertNull(Butils.extractDescriptionFromHtml(bare));
    assertNull(Butils.extractKeywordsFromHtml(bare));
    assertNull(Butils.extractTitleFromHtml(null));

    // new char[300] is all '\0', so the replace yields 300 'x' characters.
    String longTitle = new String(new char[300]).replace('\0', 'x');
    // A 300-character title is expected back cut to 254 characters.
    assertEquals(254, Butils.extractTitleFromHtml("<title>" + longTitle + "</title>").length());
  }

  @Test
  public void loadImageFromWebGivesADrawableOfTheImageSize() throws Exception {
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    // ImageIO encodes a 5x3 PNG, so the expected Drawable size is known exactly.
    ImageIO.write(new BufferedImage(5, 3, BufferedImage.TYPE_INT_RGB), "png", png);
    Drawable d = Butils.LoadImageFromWeb(
        new LocalServer("image/png", png.toByteArray()).url("/a.png"));
    assertEquals(5, d.getIntrinsicWidth());
    assertEquals(3, d.getIntrinsicHeight());
  }

  @Test
  public void launchUrlOpensALinkOrToastsWhyNot() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    // The third argument may be null; the link still opens and an advert toast shows.
    assertTrue(Butils.LaunchURL(activity, "https://www.service.example/ad", null));
    assertEquals("---ADVERT---", ShadowToast.getTextOfLatestToast());
    // getNextStartedActivity removes the intent from the queue, so the check at the end sees only
    // later starts.
    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, intent.getAction());
    assertEquals("https://www.service.example/ad", intent.getDataString());
    assertTrue(intent.getBooleanExtra("new_window", false));

    // An empty link and text that is no URL both return false with an explanatory toast.
    assertFalse(Butils.LaunchURL(activity, "", null));
    assertEquals("Link Not Available", ShadowToast.getTextOfLatestToast());
    assertFalse(Butils.LaunchURL(activity, "no link", null));
    assertTrue(ShadowToast.getTextOfLatestToast().startsWith("cannot find page"));
    // Neither failure starts an activity.
    assertNull(shadowOf(activity).getNextStartedActivity());
  }

  @Test
  public void sendFileToServerSendsTheTextAsResponse() throws Exception {
    LocalServer server = new LocalServer("text/plain", new byte[0]);
    // The server replies with zero bytes, so the expected result is an empty string, not null.
    assertEquals("", Butils.sendFileToServer(server.url("/x"), "a b&c"));
    // URI.getQuery decodes escapes, so this checks that the text arrives intact as the value of
    // response.
    assertEquals("response=a b&c", server.await().query);
    // Exactly one request reached the server.
    assertEquals(1, server.requests);
    assertNull(Butils.sendFileToServer(LocalServer.closedUrl(), "a"));
  }
}
