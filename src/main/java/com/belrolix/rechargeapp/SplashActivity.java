/*
 * Shows an animated splash for about 2.5 seconds, then registers the device with the server. A
 * background thread posts frame and time-up messages to a handler on the main thread. Time-up
 * starts registration. A reply code of "1" or "3" stores the uid and device id and opens
 * MainActivity in a fresh task. Any other reply, no internet or bad JSON shows a dialog whose OK
 * closes the app. On start it also reports a notification-opened event when one is pending and
 * clears all notifications.
 */
package com.belrolix.rechargeapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrolix.R;
import com.belrolix.server.ConnectingWeb;
import com.belrolix.server.Response;
import com.belrolix.server.ResponseListener;
import com.belrolix.utility.Preference;
import com.belrolix.utility.Utils;
import com.parse.ParseAnalytics;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity implements ResponseListener {
    /** Splash screen timer. */

    protected boolean _active = true;
    /**
     * Milliseconds, and a multiple of 100, since the thread steps waited by 100 and compares with
     * equality.
     */
    protected int _splashTime = 2500;
    ImageView imgLoader;
    TextView tvVerifying;
    Thread splashThread;
    private int drawables[]={R.drawable.splash_loader1,R.drawable.splash_loader2,R.drawable.splash_loader3
    		,R.drawable.splash_loader4,R.drawable.splash_loader5};
    	/**
    	 * Index of the next loader frame in drawables.
    	 */
    	int count=0;

    // Handler is used to pass messages between the current thread to another thread.
    // Using handler, you can control another thread

    private Handler splashHandler=new Handler(){
	@Override
	public void handleMessage(Message msg)
	{
	    // What 0 means time is up and starts registration; what 1 means show the next loader
	    // frame.
	    switch (msg.what)
	    {
	    case 0:
		next();
		break;
	    case 1:
	    	// Wraps after the fifth frame, so frames cycle 0 to 4 for as long as the thread runs.
	    	if(count>=5)
	    		count=0;
		imgLoader.setImageResource(drawables[count++]);
		break;
	    }
	}

	
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.splash_screen);
	tvVerifying=(TextView)findViewById(R.id.tvVerifying);
	imgLoader=(ImageView)findViewById(R.id.imgLoader);
	tvVerifying.setTextSize(Global.getTextSizeSmall());
	tvVerifying.setTypeface(Global.getFontRegular());
	Bundle b = getIntent().getExtras();
	if(b != null){
		String s = b.getString("data");
		if(s != null){
			// The static notifIntent is cleared after reporting, so one notification open is
			// tracked only once.
			if(Utils.notifIntent != null) {
				ParseAnalytics.trackAppOpenedInBackground(Utils.notifIntent);
				Utils.notifIntent = null;
			}
		}
	}
	startThread();
	 NotificationManager notifMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	 notifMgr.cancelAll();
       
    }
    
    private void userRegistration(){
		if(!Utils.checkInternet(this)){
			exitDialog(getString(R.string.internet_error));
		}else{
			ConnectingWeb.registration(this, this, REQUEST_REGISTRATION);
		}
	}

    private void startThread(){
	splashThread = new Thread(){
	    @Override
	    public void run(){
		try
		{
		    int waited = 0;
		    // Each 100 ms pass posts a frame. After 25 passes waited reaches 2500 and time-up is
		    // posted once, while frames keep coming until _active turns false.
		    while (_active)
		    {
			splashHandler.sendEmptyMessage(1);
			if (_active)
			{
			    waited += 100;
			}
			Thread.sleep(100);
			if (waited == _splashTime)
			{
			    splashHandler.sendEmptyMessage(0);
			}
		    }
		}
		catch (Exception e)
		{
		    e.printStackTrace();
		}
	    }
	};
	splashThread.start();
    }
    private void next(){
    	userRegistration();
    }
    private void gotoHome(){
    	Intent i = new Intent(this, MainActivity.class);
    	// Clearing the task means back from the home screen does not return to the splash.
    	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(i);
		_active=false;
		finish();
    }
    public void exitDialog(String msg)
	{
		// After Back has finished the splash, an answer that still arrives shows no dialog.
		if (isFinishing())
			return;

		AlertDialog.Builder d = new AlertDialog.Builder(this);
		d.setTitle("Alert !");
		d.setMessage(msg);
		d.setPositiveButton("OK", new DialogInterface.OnClickListener()
		{

			public void onClick(DialogInterface dialog, int which)
			{
				_active=false;
				finish();
			}
		});
		d.show();
	}
    @Override
    protected void onDestroy() {
	// Ends the loader thread when the splash goes, whichever way it goes.
	_active=false;
	super.onDestroy();
    }
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result=false;
		// Back is consumed here: it stops the loader thread and closes the splash before
		// registration can begin.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			_active=false;
			finish();
			result=true;
		}else{
			result=super.onKeyDown(keyCode, event);
		}
		return result;
	}
	@Override
	public void onResponse(Response r, int rid) {
		if(rid==REQUEST_REGISTRATION){
			try {
				JSONObject obj=new JSONObject(r.getData());
				String success=obj.getString("msg");
				String msg=obj.getString("dis_msg");
				// Codes "1" and "3" are both accepted. A reply missing "msg", "dis_msg" or, on
				// success, "uid" throws JSONException and ends in the generic dialog.
				if(success.equalsIgnoreCase("1")||success.equalsIgnoreCase("3")){
					String uid=obj.getString("uid");
					Preference.setUid(uid);
					Preference.setDeviceId(Utils.getEncryptedKey(this));
					// The splash stops its thread and finishes before the toast shows.
					gotoHome();
					Global.showToast(msg);
				}else{
					Global.showToast(msg);
					exitDialog(msg);		
				}
			} catch (JSONException e) {
				e.printStackTrace();
				exitDialog("Something went wrong \nTry again later !");
			}
		}
	}
}
