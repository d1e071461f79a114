/*
 * Either shows a login screen with two buttons when started from the launcher, or takes shared
 * text as a link, fetches that page on a background thread and opens a bookmarking address
 * carrying the link, title, description and keywords. The stored user name is read from a private
 * file in onCreate and rewritten when the public button is pressed. Launch turns a mode and a name
 * into a view Intent for one of two web addresses. Messages go through log, which shows them as
 * toasts.
 */
package com.fenrevel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Fenrevel3Activity extends Activity {
/**
 * Set in each onCreate to the newest activity, so toastOut works only after an onCreate has run.
 */
static Context	thisCtxt = null;

/**
 * While this is true, every log call shows its toast whatever force is.
 */
static boolean loging=true;

FileInputStream fis;
FileOutputStream fos;
Toast tt; 
boolean global=false;
int logNum=1;
String FILENAME = "fenrevel_username.txt";
String userName="new";

String sManifestPackageName = null;
int iManifestVersionCode = 0;
String sManifestVersionName = null;
Intent intentView=null;

static Butils butils;

protected Context cntxt=this;

	/**
	 * Mode 0 opens the user's page with the name appended unencoded to the path, for example "ann"
	 * gives .../ann, and mode 1 opens a fixed address. Only these two modes build a new Intent.
	 */
	public void Launch( String userName, int mode) {
		if (userName != "") {
			tt = Toast.makeText(	this,"Welcome\n" + userName, 2000 ); tt.show();
		}
		switch (mode) {
		case 0:
			intentView = new Intent(Intent.ACTION_VIEW,Uri.parse("https://my.service.example/"+userName));
			break;
		case 1:
			intentView = new Intent(Intent.ACTION_VIEW,Uri.parse("https://api.service.example/"));
			break;
		}
			Bundle bm = new Bundle();
		    bm.putBoolean("new_window",true);
		    intentView.putExtras(bm);
		    
		startActivity(intentView);
	}

	
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    Intent localIntent;
   	String action;
   	String type;
   	String sUrl="";
    
    // The action and type decide which branches below run. ACTION_MAIN sets up the buttons,
    // text/plain takes the shared text, and ACTION_SEND starts the page fetch, so a typical text
    // share goes through both of the last two.
    localIntent = getIntent();
	action = localIntent.getAction();
	type = localIntent.getType();
   	
        super.onCreate(savedInstanceState);
        thisCtxt = this;
    	setContentView(R.layout.main);
    	
        // If the package lookup fails, the three manifest fields keep null, 0 and null.
        try {
			PackageManager manager = getPackageManager();
			PackageInfo info = manager.getPackageInfo(
					getPackageName(), 0);
			sManifestPackageName = info.packageName;
			iManifestVersionCode = info.versionCode;
			sManifestVersionName = info.versionName;
		} catch (Exception e) {	
		}
    	
    	try {
    	       int cnt=0;
    			fis = openFileInput(FILENAME);
    			// Each read writes from the start of the buffer, so the name is the buffer's
    			// contents once the loop ends. For a 10-byte file sized 10, the first read fills
    			// it and the second returns -1.
    			byte[] reader = new byte[fis.available()];
    			// read attempts are limited to 33
    			while (fis.read(reader) != -1) {
    				if(cnt++<=32){
    				} else {
    					break;
    				}
    			}
    			// Both this decoding and the later getBytes use the platform default charset, so a
    			// saved name reads back unchanged.
    			userName = new String(reader);
    			fis.close();
    			
    		} catch (FileNotFoundException e1) {
    			// On a first run no file exists, and userName keeps "new".
    			e1.printStackTrace();
    			log("previous username not found", 1, true);
    		} catch (IOException e1) {
    			log("bad username file", 1, true);
    			e1.printStackTrace();
    		}

    	if (Intent.ACTION_MAIN.equals(action)) {
    		Button buttonLogin = (Button)findViewById(R.id.buttonLogin);
    		Button buttonPublic = (Button)findViewById(R.id.buttonPublic);
    		// Declared final so both click listeners can read the field.
    		final EditText et = (EditText)findViewById(R.id.ETuserName);
    		et.setText(userName);
    		    		
    		buttonLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
    	    String s="Loading........";
    	    log(s, 0, true);
   			// An empty name skips the welcome toast, and mode 1 opens the fixed address.
   			Launch("", 1);
    		}});

    		buttonPublic.setOnClickListener(new View.OnClickListener() {
    			public void onClick(View v) {
    			 	try {
    			    	String s="Loading........";
    			    	log(s, 0, true);
	    	        	Editable editable = et.getEditableText();
    				userName = editable.toString();
    				fos = openFileOutput(FILENAME, Context.MODE_PRIVATE);
    				if(userName==null || userName.length()==0){
    					// An empty field is saved and launched as "username".
    					userName="username";
    				}
    				fos.write(userName.getBytes());
    				
    				fos.flush();
    				
    				fos.close();
    			} catch (FileNotFoundException e) {  
    				e.printStackTrace(); 
    				log("username file not found", 1, true);
    			} catch (IOException e) {
    				log("username bad file", 1, true);
    				e.printStackTrace(); 
    			}
    		// This runs even when saving failed, using the name already taken from the field.
    		Launch(userName, 0);
    	}});
    		
    		} 
        	

    	if ("text/plain".equals(type)) {
    		
    		 sUrl = localIntent.getStringExtra(Intent.EXTRA_TEXT);
    		 // A share without text becomes "", and new URL("") then fails in getkHtmlFromUrl, so
    		 // the bookmark gets title "none".
    		 if (sUrl == null) { sUrl = ""; }
    		 
    		log (sUrl, 0, false);
    		
   	    }
    	
   	if (Intent.ACTION_SEND.equals(action)) {
                 log ("sUrl|"+sUrl,0, false);
                 log ("sUrl encoded|"+sUrl,0, false);
                 // The anonymous thread can only capture a final local, so sUrl is copied here.
                 final String sLink = sUrl;
                 // The page is fetched and the link opened on their own thread, so a slow page does not
                 // hold up the main thread.
                 new Thread() { public void run() {
                 String sHtml;
                 try {
                   sHtml = Butils.getkHtmlFromUrl(sLink);
                 } catch (IOException e1) {
                   e1.printStackTrace();
                   // Toasts must be shown from the main thread, so the message is posted there.
                   runOnUiThread(new Runnable() { public void run() {
                   tt = Toast.makeText( Fenrevel3Activity.this, "Could not fetch\n"+"description from this site.", 1000);
                   tt.show();
                   }});
                   return;
                 }
                 String sTitle;
                   String sDescription;
                   String sKeywords;
                   // Without page text the title becomes "none", and any null value leaves its
                   // parameter out of the address.
                   if(sHtml==null) {
                     sTitle="none";
                     sDescription=null;
                     sKeywords=null;
                   } else {
                     sTitle = Butils.extractTitleFromHtml(sHtml);
                     sDescription = Butils.extractDescriptionFromHtml(sHtml);
                     sKeywords = Butils.extractKeywordsFromHtml(sHtml);
                   }
                 // Each value is percent-encoded, so a title "A & B" becomes A%20%26%20B and
                 // cannot split the query.
                 String vUri="https://api.service.example/index.php?bkmk="+Uri.encode(sLink);
                 if(sDescription!=null){
                   vUri=vUri+"&desc="+Uri.encode(sDescription); // hi-lights
                 }
                 if(sTitle!=null){
                   vUri=vUri+"&title="+Uri.encode(sTitle); // title
              }
                 if(sKeywords!=null){
                   vUri=vUri+"&keys="+Uri.encode(sKeywords); // meta words
              }
                     Intent intentMain = new Intent(Intent.ACTION_VIEW,Uri.parse(vUri));
                     Bundle bm = new Bundle();
                     bm.putBoolean("new_window", true);
                     intentMain.putExtras(bm);
                     startActivity(intentMain);
                 }}.start();
                     
   	    }

    }

    @Override
    public void onDestroy() {
      super.onDestroy();
      // Closing the screen ends the whole process, so static fields start fresh on the next launch.
      // A configuration change only recreates the activity, and the process stays.
      if (isFinishing()) {
        System.exit(0);
      }
    }


    public void log(String s, long delay, boolean force) {
    	if (loging || force) {
    		// A null message is shown as "_null_".
    		if(s==null) {
    			s="_null_";
    		}

    		logNum++; // may overflow
    		tt = Toast.makeText( this, s, Toast.LENGTH_LONG); tt.show();
    	}
    	Thread.yield();

    }
    
    public static void toastOut(String txt) {
    	Toast tt = Toast.makeText( thisCtxt, txt, Toast.LENGTH_LONG); tt.show();
    }


}
