/*
 * Lets the user change a device's wireless network name and password. The submit handler checks
 * the fields on the UI thread, then starts a worker thread that sends four HTTP POST requests in
 * order to the host in HomeFragment.FTP_DOMAIN: first the SSID, then the passphrase, then the two
 * remaining commands. Each request goes through linkLoop and getHTTPPostContent, which return the
 * response body or null. The worker reports the outcome by posting a message to showSimpleMessage,
 * which shows the text and hides the progress bar that was shown when the thread started.
 */
package com.telvelia.magicscan;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class SettingFragment extends Fragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.activity_setting, container, false);
		myActivity = getActivity();
		
		// activity objects
		settingTitle = (TextView) mainView.findViewById(R.id.setting_title);
		settingTitle.setText(R.string.setting_title);
		textSsid = (TextView) mainView.findViewById(R.id.text_ssid);
		textSsid.setText(R.string.ssid);
		textNew = (TextView) mainView.findViewById(R.id.text_password);
		textNew.setText(R.string.new_password);
		textConfirm = (TextView) mainView.findViewById(R.id.text_confirm);
		textConfirm.setText(R.string.confirm_password);
		inputSsid = (EditText) mainView.findViewById(R.id.input_ssid);
		// Prefills the SSID field with the name HomeFragment last recorded; the user may edit it
		// before submitting.
		inputSsid.setText(HomeFragment.currentSsid);
		inputNew = (EditText) mainView.findViewById(R.id.input_password);
		inputConfirm = (EditText) mainView.findViewById(R.id.input_confirm);
		loading = (ProgressBar) mainView.findViewById(R.id.loading);
		loading.setVisibility(View.GONE);
		submitBtn = (Button) mainView.findViewById(R.id.submit_btn);
		cancelBtn = (Button) mainView.findViewById(R.id.cancel_btn);
		
		submitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The checks run in order (connection, no empty field, matching entries, at least
				// eight characters), and the first one that fails shows its toast and stops; e.g.
				// a 7-character password that matches its confirmation gets password_invalid.
				if(HomeFragment.connected) {
					if(inputSsid.getText().length() > 0 &&
							inputNew.getText().length() > 0 &&
							inputConfirm.getText().length() > 0) {
						if(inputNew.getText().toString().equals(inputConfirm.getText().toString())) {
							if(inputNew.getText().length() >= 8) {
								Thread changeThread = new Thread(new Runnable() {
									
									@Override
									public void run() {
										// Prepares a looper for this worker thread, which
										// Looper.loop at the end then runs.
										Looper.prepare();
										
										ArrayList<String> linkList = new ArrayList<String>();
								        // The values are percent-encoded with Uri.encode because
								        // they become part of the request path; e.g. an SSID of
								        // "My Net" is sent as My%20Net.
								        linkList.add("http://"+HomeFragment.FTP_DOMAIN+"/WLAN0_SSID="+Uri.encode(inputSsid.getText().toString())+".SET.chipsipcmd");
								        linkList.add("http://"+HomeFragment.FTP_DOMAIN+"/WLAN0_WPA_PSK="+Uri.encode(inputNew.getText().toString())+".SET.chipsipcmd");
								        linkList.add("http://"+HomeFragment.FTP_DOMAIN+"/CONF_SAVING.chipsipcmd");
								        linkList.add("http://"+HomeFragment.FTP_DOMAIN+"/RE_INIT.chipsipcmd");


										boolean isError = false;
										
								        // Requests are sent strictly in order, and the first null
								        // result (an I/O error or a status other than 200) stops
								        // the loop, so the later commands are not sent.
								        for (int i = 0; i < linkList.size(); i++) {
											String result = linkLoop(linkList.get(i));
											
											if(result == null) {
												isError = true;
												break;
											} else if(result.contains("WPS")) {
												Message msg = new Message();
												Bundle msgData = new Bundle();
												msgData.putString("message", Html.fromHtml(result).toString());
												msg.setData(msgData);
												showSimpleMessage.sendMessage(msg);
												
												return;
											}
										}
								        
								        // A failed request is reported too, which also hides the spinner. The activity's
								        // getString still works once the fragment has left it.
								        Message msg = new Message();
										Bundle msgData = new Bundle();
										msgData.putString("message", myActivity.getString(isError ? R.string.no_connection : R.string.setting_action_completed));
										msg.setData(msgData);
										showSimpleMessage.sendMessage(msg);
										
										Looper.loop();
									}
								});
								changeThread.start();
								// The spinner stays visible until showSimpleMessage handles a
								// message, which every exit path of the worker sends.
								loading.setVisibility(View.VISIBLE);
							} else {
								Toast.makeText(myActivity, getString(R.string.password_invalid), Toast.LENGTH_LONG).show();
								return;
							}
						} else {
							Toast.makeText(myActivity, getString(R.string.password_unmatched), Toast.LENGTH_LONG).show();
							return;
						}
					} else {
						Toast.makeText(myActivity, getString(R.string.empty_field), Toast.LENGTH_LONG).show();
						return;
					}
				} else {
					Toast.makeText(myActivity, getString(R.string.no_connection), Toast.LENGTH_LONG).show();
					return;
				}
			}
		});
		
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Cancel only clears the three fields; no request is sent.
				inputSsid.setText("");
				inputNew.setText("");
				inputConfirm.setText("");
			}
		});
		
		return mainView;
	}
	
	/**
	 * Created together with the fragment instance, so it delivers messages on the thread that
	 * created the fragment; each message carries its text under the "message" key.
	 */
	private Handler showSimpleMessage = new Handler() {
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            Toast.makeText(myActivity, data.getString("message"), Toast.LENGTH_LONG).show();
	        loading.setVisibility(View.GONE);
        }
    };
    
    private String linkLoop(String link) {
    	// Passes no form parameters, so the POST is sent with no body; the logged result may be
    	// null.
    	String result = getHTTPPostContent(link, null);
		
		Log.d("link loop","link loop="+result);

		return result;
    }
    
    /**
     * Sends one POST to url, adding params as UTF-8 form data when params is not null, and returns
     * the response body as a string only for status 200. Any other status, or a protocol or I/O
     * error, yields null, which callers treat as failure. A new DefaultHttpClient is created for
     * each call.
     */
    private String getHTTPPostContent(String url,List<NameValuePair> params){  
    	String result = null;
        HttpPost httpRequest = new HttpPost(url);  
        //设置HTTP POST请求参数必须用NameValuePair对象  
        if(params != null)
	        try {
				httpRequest.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
        try {  
            //发送POST请求  
            HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);  
            //若状态码为200 ok  
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {  
                //读返回数据  
                result = EntityUtils.toString(httpResponse.getEntity());  
            }  
        } catch (ClientProtocolException e) {  
            e.printStackTrace();  
        } catch (IOException e) {  
            e.printStackTrace();  
        }  
        
        return result;
    }
    
    View mainView;
    FragmentActivity myActivity;
    TextView settingTitle;
    TextView textSsid;
    TextView textNew;
    TextView textConfirm;
    public EditText inputSsid;
    EditText inputNew;
    EditText inputConfirm;
    Button submitBtn;
    Button cancelBtn;
    ProgressBar loading;
}
