/*
 * Shares a status update or an image to the user's Facebook wall and reports progress to a
 * caller-supplied Handler. A post request first runs attach, which restores the stored token and
 * either starts a login or marks the session established. If a login starts, the post waits in
 * mPendingPost until onComplete saves the new token and opens the share dialog; otherwise the
 * dialog opens at once. The dialog's share button stores the edited post and starts a worker
 * thread that runs run(), which sends the Graph request and reports the result. An error response
 * logs out, clears the stored token and moves to STATE_ERROR.
 */
package com.jalrarex.facebook;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.jalrarex.trafficSpotHK.R;
import com.jalrarex.trafficSpotHK.preference.Preference;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;

public class FacebookClient implements Facebook.DialogListener, Runnable{

	private String LOGCAT_ID = "facebook";
	
	/**
	 * Connection states held in mState. attach only acts in STATE_CONNECT, so once the state is
	 * established or in error, later posts skip reloading the token and logging in.
	 */
	public final static int STATE_CONNECT = 0;
	public final static int STATE_ESTABLISHED = 1;
	public final static int STATE_ERROR = 2;
	   
	/**
	 * Message codes. sendMessage always sets what to MSG_STATE_CHANGED and places one of these
	 * codes in arg1.
	 */
	public final static int MSG_STATE_CHANGED = 100;
	public final static int MSG_POST_COMPLETED = 200;
	public final static int MSG_POST_ERROR = 300;
	
	private int mState = STATE_CONNECT;
	private Facebook mFacebook;
	private Handler mCallback;
    private Context mContext;
    private Activity mActivity;
	
    private Dialog mDialog;
    /**
     * Post waiting for login to finish, or the post that run() is about to send. onComplete and
     * run both access it under synchronized(this).
     */
    private PostInfo mPendingPost = null;

    //resource ids
    private int PROGRESSBAR_LOADING = R.id.progressBar1;
    private int EDITBOX_SHARE = R.id.editText1;
    private int TEXTVIEW_TITLE = R.id.textView1;
    private int BUTTON_SHARE = R.id.button1;
    private int BUTTON_CANCEL = R.id.button2;
    
    /**
     * True from login() until one of the dialog listener callbacks fires. signOn() reports it.
     */
    private boolean mSignOn;
    
	public FacebookClient(Activity activity, Handler callback, Context context) {
		mActivity = activity;
		mCallback = callback;
		mContext = context;
	}
	
	/**
	 * Carries only the stack trace of the wrapped exception. A null cause is passed when the
	 * server response holds an error.
	 */
	public class CommunicationException extends Throwable{
		private static final long serialVersionUID = -5193064352597768976L;

		CommunicationException(Exception ex){
			if (null != ex){
				this.setStackTrace(ex.getStackTrace());
			}
		}
	}
	
	/**
	 * Returns true only when a login was started, so the caller must keep the post until
	 * onComplete. Example: stored token empty, expires 0 and autoLogin true, so the session is
	 * invalid, login() runs and the result is true. With autoLogin false the state becomes
	 * established even without a valid session.
	 */
	private boolean attach(boolean autoLogin){
		
		boolean connecting = false;
		
		if (STATE_CONNECT == mState){
			Preference pref = new Preference(mContext);

			String token = pref.getFacebookToken();
			long expires = pref.getFacebookExpires();
			mFacebook = new Facebook(Common.getAppId());

	        // An empty stored token, as written by logout, is skipped, so the session starts
	        // without one.
	        if (token != null && !token.isEmpty()) {
	            mFacebook.setAccessToken(token);
	        }
	        // Zero means no expiry was stored; logout writes 0L.
	        if (expires != 0) mFacebook.setAccessExpires(expires);

	        if (autoLogin && !mFacebook.isSessionValid()) {
	            connecting = true;
	            login();
	        } else {
	            mState = STATE_ESTABLISHED;
	        }
		}
		
		return connecting;
	}
	/**
	 * Must be forwarded from the activity's onActivityResult so the login flow can finish. It
	 * needs attach to have created mFacebook first.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data){
		mFacebook.authorizeCallback(requestCode, resultCode, data);
	}
   public int getState(){
	   return mState;
   }
   
   /**
    * Logs out first so the stored token is cleared. The error state then stops attach from
    * reconnecting.
    */
   private void gotoErrorState(){
	    logout();
		mState = STATE_ERROR;
   }
	private void login(){
		mSignOn = true;
		// The permissions list is requested, and the result arrives through this object's
		// onComplete, onCancel, onError or onFacebookError.
		mFacebook.authorize(mActivity, new String[] {"publish_stream", "read_stream", "offline_access" }, this);
	}
	
	private void logout(){
		try {
			mSignOn = false;
			mFacebook.logout(mContext);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		 // Runs even when the logout call throws, so the next attach finds no stored token.
		 new Preference(mContext).setFacebookInfo("", 0L);
	}
	
	/**
	 * The argument goes in arg1 while what is always MSG_STATE_CHANGED, so the receiver reads arg1
	 * to tell a state change from a post result.
	 */
	private Message sendMessage(int msgValue){
		Message msg = mCallback.obtainMessage();
		msg.what = MSG_STATE_CHANGED;
		msg.arg1 = msgValue;
		mCallback.sendMessage(msg);
		
		return msg;
	}
	@Override
	public void onCancel() {
		mSignOn = false;
		mState = STATE_ERROR;
		sendMessage(MSG_STATE_CHANGED);
		
	}

	@Override
	public void onComplete(Bundle values) {
		mSignOn = false;
        //save the accessToken into preference
		synchronized (this) {
			mState = STATE_ESTABLISHED;
			Preference pref = new Preference(mContext);
			pref.setFacebookInfo(mFacebook.getAccessToken(), mFacebook.getAccessExpires());
			try {
				// Opens the dialog for the post stashed by postTextToWall or postImageToWall. If
				// none is pending, the exception is caught, so the token is still saved and the
				// handler still notified.
				showDialog(mPendingPost.mMessage, mPendingPost.mDetails, mPendingPost.mDrawable);
				mPendingPost = null;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		sendMessage(MSG_STATE_CHANGED);
	}

	@Override
	public void onError(DialogError e) {
		mSignOn = false;
		mState = STATE_ERROR;
		sendMessage(MSG_STATE_CHANGED);
	}

	@Override
	public void onFacebookError(FacebookError e) {
		mSignOn = false;
		mState = STATE_ERROR;
		sendMessage(MSG_STATE_CHANGED);
	}
	
	
	/**
	 * Only a BitmapDrawable can be sent, and a failed cast is wrapped in CommunicationException.
	 * The image goes out as JPEG at quality 100. CommunicationException extends Throwable, not
	 * Exception, so the one thrown for an error response passes the catch unchanged.
	 */
	private void postImage(Drawable drawable, String message) throws CommunicationException{
		try {
			//convert drawable to bitmap
			 Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();  
	         ByteArrayOutputStream stream = new ByteArrayOutputStream();  
	         bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
	         
			String response = mFacebook.request("me");
	         Bundle parameters = new Bundle();                                                                                                                                                                       
	         parameters.putString("message", message);
	         parameters.putByteArray("picture", stream.toByteArray());
	         response = mFacebook.request("me/photos",parameters,"POST");
	         Log.d(LOGCAT_ID, response);
	         // Any response text containing "error" counts as failure.
	         if (response.contains("error")){
	        	 gotoErrorState();
	        	 throw new CommunicationException(null);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new CommunicationException(ex);
		}
	}
	
	/**
	 * Posts an image with a caption; the details field stays null.
	 */
	public void postImageToWall(Drawable drawable, String message){
		if (attach(true)){
			mPendingPost = new PostInfo(message, null, drawable);
		} else {
			showDialog(message, null, drawable);
		}
	}
	
    /**
     * Sends message and description to the feed. Failure is detected and handled as in postImage.
     */
    private void postText(String message, String description) throws CommunicationException{
    	try {
			String response = mFacebook.request("me");
	         Bundle parameters = new Bundle();
	         parameters.putString("message", message);
	         parameters.putString("description", description);
	         response = mFacebook.request("me/feed", parameters, "POST");
	         Log.d(LOGCAT_ID, response);
	         if (response.contains("error")){
	        	 gotoErrorState();
	        	 throw new CommunicationException(null);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new CommunicationException(ex);
		}
    }
    
	public void postTextToWall(String message, String description){
		if (attach(true)){
			mPendingPost = new PostInfo(message, description, null);
		} else {
			showDialog(message, description, null);
		}
	}
	
	/**
	 * attach(false) builds the session from the stored token without logging in, so logout has a
	 * session object to log out of. logout then clears the stored token.
	 */
	public void removeLinkage(){
		attach(false);
		logout();
	}
    
	@Override
	public void run() {
		try {
			boolean success = true;

			synchronized (this) {
				try {
					if (null == mPendingPost.mDrawable) {
						postText(mPendingPost.mMessage, mPendingPost.mDetails);
					} else {
						postImage(mPendingPost.mDrawable,
								mPendingPost.mMessage);
					}
				} catch (CommunicationException e) {
					e.printStackTrace();
					success = false;
				} 

				// dismiss the dialog.
				mDialog.dismiss();
			}

			if (success) {
				sendMessage(MSG_POST_COMPLETED);
			} else {
				sendMessage(MSG_POST_ERROR);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	
	/**
	 * description and drawable are final so the share listener can capture them. Only the message
	 * can be edited by the user.
	 */
	private void showDialog(String message, final String description, final Drawable drawable){
		   mDialog = new Dialog(mActivity);
           mDialog.setContentView(R.layout.sharedialog);
           mDialog.setTitle(R.string.share_facebook);
           
           mDialog.findViewById(PROGRESSBAR_LOADING).setVisibility(View.INVISIBLE);
           
           final Button buttonShare = (Button)mDialog.findViewById(BUTTON_SHARE);
           Button buttonCancel = (Button)mDialog.findViewById(BUTTON_CANCEL);
           final EditText editText = (EditText)mDialog.findViewById(EDITBOX_SHARE);
           editText.setAnimation(AnimationUtils.loadAnimation(mActivity.getApplicationContext(), R.anim.moveinfromtop));
           buttonShare.setAnimation(AnimationUtils.loadAnimation(mActivity.getApplicationContext(), R.anim.moveinfromleft));
           buttonCancel.setAnimation(AnimationUtils.loadAnimation(mActivity.getApplicationContext(), R.anim.moveinfromright));
           mDialog.setCancelable(true);
           
           editText.setText(message);
            
           TextView textTitle = (TextView)mDialog.findViewById(TEXTVIEW_TITLE);
           // The title shows a status update for text and an image caption when a drawable is
           // given.
           if (null == drawable){
        	   textTitle.setText(R.string.status_update);
           } else {
        	   textTitle.setText(R.string.image_caption);
           }
           
           buttonShare.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       String shareMsg = editText.getText().toString();
                       
                       mDialog.findViewById(PROGRESSBAR_LOADING).setVisibility(View.VISIBLE);
                       mDialog.findViewById(EDITBOX_SHARE).setEnabled(false);
                       
                       // Rebuilt from the edited text; run() reads this on the new thread.
                       mPendingPost = new PostInfo(shareMsg, description, drawable);
                       
                       Thread thread = new Thread(FacebookClient.this);
                       thread.start();
                   }
            });
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	 mDialog.dismiss();
                    }
             });
            
            mDialog.show();
	}
	/**
	 * Constructor arguments overwrite the field defaults. mDetails is null for image posts and
	 * mDrawable is null for text posts.
	 */
	public class PostInfo{
		
		public PostInfo(String message, String details, Drawable drawable) {
			mMessage = message;
			mDetails = details;
			mDrawable = drawable;
		}
		String mMessage = "";
		String mDetails = "";
		Drawable mDrawable = null;
	}
	
	
	public boolean signOn() {
		return mSignOn;
	}
}
