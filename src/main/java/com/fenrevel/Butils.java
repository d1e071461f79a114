/*
 * Fetches a web page's text and pulls its title, description and keywords out of it by
 * case-insensitive substring search. It also loads an image from a URL, opens a link in a viewer
 * activity and sends a value to a server as a query parameter. getkHtmlFromUrl reads one chunk of
 * a page, and that text feeds the three extract methods. Each of those passes its own start and
 * end markers to extractTagFromFile. Most failures come back as null rather than as thrown
 * exceptions.
 */
package com.fenrevel;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;

public class Butils {

  Intent intentView=null;

  public static String getkHtmlFromUrl(String sUrl) throws IOException {
    String retval="";
  URL url=null;
  char[] readBuf = new char[65535];
  try {
     url=new URL(sUrl);
  } catch (MalformedURLException e1) {
    e1.printStackTrace();
    return null;
  }
  String protocol = url.getProtocol();
  if (!"http".equalsIgnoreCase(protocol) && !"https".equalsIgnoreCase(protocol)) {
    return null;
  }
  // Read up to 65535 characters returned by the server
  DataInputStream dis=null;
  InputStream is=null;
  try {
       is = url.openConnection().getInputStream();
       dis = new DataInputStream(is);
   } catch (IOException e) {
    e.printStackTrace();
    return null;
   }   
  try{
      // Text is decoded as UTF-8 whatever charset the server declares, and dis wraps the same
      // stream, so closing dis later also closes this reader's source.
      Reader r = new InputStreamReader(is, "UTF8");
      BufferedReader br = new BufferedReader(r);
      // Only one read call is made, so the result is whatever this call returns, up to the buffer
      // size, and may be less than the whole page. An empty page gives -1 here and the method
      // returns "".
      int n=br.read(readBuf,0,readBuf.length);
         if(n > 0)
          {
          // Only the chars that were read become the string.
          String s = new String(readBuf, 0, n);
       retval=s;
          }
  }
   catch (IOException e) {}
   // A failed read leaves retval as "", and only a failed close turns it into null.
   try {
       dis.close();
   } catch (IOException e) {
     retval = null;
   }
      return retval;
  }



  public static String extractKeywordsFromHtml(String sHtml) {
    if(sHtml==null) {
      return null;
    }
    // The marker must match exactly apart from case, so a tag written as content="x"
    // name="keywords" is not found and null comes back.
    String startTag="name=\"keywords\" content=\"";
    String endTag="\"";
    String s=extractTagFromFile(sHtml, startTag, endTag);
    return s;
  }



  public static String extractDescriptionFromHtml(String sHtml) {
    String s="";
    
    if(sHtml==null) {
      return null;
    }
    
    String startTag="name=\"description\" content=\"";
    String endTag="\"";
    
    s=extractTagFromFile(sHtml, startTag, endTag);

    return s;
  }


  public static String extractTitleFromHtml(String sHtml) {
    if(sHtml==null){
      return null;
    }
    String startTag="<title>";
    // The title ends at the first "</" after <title>, which is normally the closing title tag.
    String endTag="</";
    String s=extractTagFromFile(sHtml, startTag, endTag);
    return s;
    }

  public static String extractTagFromFile(String sFile, String startTag, String endTag) {
    String s;
    
if(sFile==null) {
    return null;
    }
    // The page and markers are lowercased only for searching, and the substring is cut from the
    // original sFile, so the result keeps its case.
    String sSearch=startTag.toLowerCase();
       String sSearchClose=endTag.toLowerCase();

       String lowerCaseHTML = sFile.toLowerCase();

       
       int start=lowerCaseHTML.indexOf(sSearch)+sSearch.length();
       // The end marker is searched from just after the start marker, so an earlier quote or "</"
       // is ignored.
       int end=lowerCaseHTML.indexOf(sSearchClose, start);
       // A missing start tag makes start length-1, which fails this check.
       if(start>=sSearch.length() && end>0){
         // For example, start 100 and end 400 make end 354, so 254 characters are kept.
         if((end-start)>254){ // limit string size
           end=start+254;
          }
          s=sFile.substring(start,end);
       } else {
         return null;
       }
    return s;
  }
  
  
  
  
  /**
   * Network and stream errors propagate to the caller, and the stream is closed only when decoding
   * returns normally.
   */
  public static Drawable LoadImageFromWeb(String sTarget) throws IOException {
    Drawable d=null;
    URL aURL=null;
   InputStream is=null;
   aURL = new URL(sTarget);
   is = aURL.openStream();
   d = Drawable.createFromStream(is, "");
   is.close();
   return d;
 }

  
  
  public static boolean LaunchURL(Context ctx, String thisUrl, Intent intentView) {
    if (thisUrl==null || thisUrl=="") {
      Toast.makeText( ctx, "Link Not Available", 5000).show();
      return false;  // no link available
    }
    try {
      // A malformed link throws MalformedURLException, a kind of IOException, so it reaches the
      // "cannot find page" branch.
      URL aURL=new URL(thisUrl);
      aURL.openConnection();
      Toast.makeText( ctx, "---ADVERT---", 2000).show();
      // Assigning the parameter replaces only the local reference, so the caller's Intent is left
      // unchanged.
      intentView = new Intent(Intent.ACTION_VIEW,Uri.parse(thisUrl));
      Bundle bm = new Bundle();
      bm.putBoolean("new_window",true);
      intentView.putExtras(bm);
      ctx.startActivity(intentView);
      return true;
    } catch (FileNotFoundException e) {
      Toast.makeText( ctx, "link not available\n"+e, 2000).show();
      e.printStackTrace();
    } catch (IOException e) {
      Toast.makeText( ctx, "cannot find page\n"+e, 2000).show();
      e.printStackTrace();
    }
    return false;
  }


    public static String sendFileToServer(String sUrl, String sFile) throws IOException {
      String retval="";
      URL url=null;
      try {
        // sFile is encoded as the activity encodes its query values. The result is "" on success
        // and null on a failed request.
        url=new URL(sUrl+"?response="+Uri.encode(sFile));
      } catch (MalformedURLException e2) {
        e2.printStackTrace();
        return null;
      }
      try {
           // Opening and closing the input stream sends the request and discards any response
           // body.
           url.openConnection().getInputStream().close();
       } catch (IOException e) {
        e.printStackTrace();
        retval=null;
       }
       Thread.yield();
        
    return retval;
  }

  
}
