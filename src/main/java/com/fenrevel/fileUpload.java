/*
 * Sends text to servers and checks that a fixed address answers. doFileUpload hands a URL and text
 * to an HttpConnection built on the shared main-thread handler and returns "" whatever happens.
 * doFilePutUpload performs a blocking PUT and returns either the response body or the exception's
 * message. testConnection requests one address until it answers HTTP 200 or ten attempts have been
 * made.
 */
package com.fenrevel;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class fileUpload {
	

  /**
   * Bound to the main Looper, so the class loads from any thread and outcomes arrive on the main
   * thread.
   */
  static Handler h = new Handler(Looper.getMainLooper());
  public static String doFileUpload(String fileToSend, String thisUrl) {
	  String retval="";
	  HttpConnection hc = new HttpConnection(h);
	  hc.put(thisUrl, fileToSend);
  return retval;
}
  
  
  public static String doFilePutUpload(String file, String urlString, String uniqueGUID) {
    String retval="";
    byte[] fileToSend=file.getBytes();
    // The name goes in a "filename" header, for example an id "abc" gives "abc.xml".
    String fileName = uniqueGUID+".xml";
    HttpURLConnection  cnx=null;
    
    // Buffered streams reject a size of 0, so an empty file gets a buffer of 1.
    int BUFFER_SIZE=Math.max(fileToSend.length, 1);

    try {
      URL url = new URL(urlString);
      cnx = (HttpURLConnection)url.openConnection();
      
      cnx.setRequestMethod("PUT");
      cnx.setRequestProperty ("Content-Type", "application/octet-stream");
      cnx.setRequestProperty ("Connection", "Keep-Alive");
      cnx.setRequestProperty ("filename", fileName);
      cnx.setDoOutput(true);
      cnx.setConnectTimeout (30000);
      cnx.setDoInput (true);
// The body is written after connect and the output is closed before the response is read, which
// completes the request.
cnx.connect();
    	OutputStream os = new BufferedOutputStream(cnx.getOutputStream(), BUFFER_SIZE);
    	os.write(fileToSend, 0, fileToSend.length);
    	os.close();
   
      ArrayList al = new ArrayList();

      BufferedInputStream in = new BufferedInputStream(cnx.getInputStream(), BUFFER_SIZE);
    
      int b=0;
      // The response is read one byte at a time until read returns -1.
      while (0<=(b=in.read())) {
        al.add((byte)b);
      }
      in.close();
      
	int sz=al.size();
        // Absolute puts fill the buffer, and its backing array holds exactly sz bytes, which are
        // decoded with the default charset.
        ByteBuffer body = ByteBuffer.allocate(sz);
        for(int t=0; t<sz; t++) {
        	body.put(t, ((Byte)al.get(t)).byteValue());
        }
        retval=new String(body.array());

    } catch (MalformedURLException e) {
      // On failure the exception message is returned in place of a body, so callers cannot tell
      // errors from responses by a null check.
      retval=e.getMessage();
    } catch (ProtocolException e) {
      retval=e.getMessage();
   } catch (IOException e) {
      retval=e.getMessage();
   }
    return retval;
  }

  public static void testConnection(){
     URL url=null;
     try {
      url = new URL("https://ads.service.example/track.php");
    } catch (MalformedURLException e1) {
      e1.printStackTrace();
    }
     HttpURLConnection  conn=null;
     int iRetry=0;
     // up to 10 attempts, stopping at the first HTTP 200
     while(iRetry++<10){
       // This -1 stays when the request throws, so the attempt counts as failed and the loop
       // retries.
       int http_response_code=-1;
       try {
         // A retry first lets go of the previous attempt's connection.
         if(conn!=null){ conn.disconnect(); }
         conn = (HttpURLConnection)url.openConnection();  
         conn.setConnectTimeout (30000);
         conn.setDoInput (true);
         conn.connect();
         http_response_code = conn.getResponseCode();
      } catch (IOException e) {
        e.printStackTrace();
      }
    // Setting iRetry to 10 makes the next check, 10 < 10, false, which ends the loop.
    if(http_response_code==HttpURLConnection.HTTP_OK){ iRetry=10; }
    }
    // Only the last attempt's connection is still open here, and this releases it.
    conn.disconnect();
  }


  }
