/*
 * Lists the images on a device reached over Wi-Fi through FTP, and downloads the checked ones into
 * folders on external storage. A refresh click runs RetrieveImagesList, which opens a new
 * FTPClient, enters /DCIM/100MEDIA/ and stores the listing in the static ftpFiles shown by the
 * multiple-choice list. The download click then queues one DownloadFtpFile per checked position on
 * the same one-thread executor; each task reads ftpFiles by index and uses the shared client.
 * downloading_cnt ties the downloading indicator to those tasks, and a broadcast receiver keeps
 * the Wi-Fi label current.
 */
package com.telvelia.magicscan;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

public class HomeFragment extends Fragment {
	// The device's address; the magicscan.device system property points it elsewhere for runs and tests.
	public final static String FTP_DOMAIN = System.getProperty("magicscan.device", "10.10.1.1");
	/**
	 * Reset to empty by every updateWifiStatus call, and filled with the reported SSID only while
	 * Wi-Fi is connected.
	 */
	public static String currentSsid;
	public static String ftpUserName = "anonymous";
	public static String ftpPassword = "";
	public static File selectedFile;
	/**
	 * Null until the first listing; list rows are built in array order, so a row position is also
	 * an index here.
	 */
	public static FTPFile[] ftpFiles = null;
	/**
	 * Set true only after the image directory answers 250; onCreateView restores it from saved
	 * state.
	 */
	public static boolean connected;

	/**
	 * Replaced on each refresh; queued downloads use whichever client is current when they run.
	 */
	private FTPClient client;
	private ExecutorService executorService;

	/**
	 * Set in doInBackground and cleared in onPostExecute, so a refresh arriving in between does no
	 * FTP work.
	 */
	boolean isChecking = false;

	public static FragmentManager fm;
	/**
	 * Static so the static handlers below can show dialogs and toasts on it.
	 */
	private static HomeActivity myActivity;
	
	public static final String rootDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/MagicScan/";
	public static final String imagesDirectory = rootDirectory + "Downloads/";
	public static final String saveDirectory = rootDirectory + "Images/";
	public static final String tempDirectory = rootDirectory + "Temp/";

	View mainView;
	ImageView clickNotice;
	Button downloadButton;
	ListView imagesList;
	ArrayAdapter<String> imagesAdapter;
	BroadcastReceiver receiver;
	ImageView syncImg, downloadingImg;
	Button refreshButton;

	/**
	 * Refreshed by updateWifiStatus; the refresh button reads it to decide whether to run.
	 */
	NetworkInfo mWifi;//Wi-Fi network state, used to check if Magic Scan is reachable

	Random randomGenerator = new Random();
	/**
	 * Number of file downloads in the current batch that have not yet called removeDownloadTask.
	 */
	int downloading_cnt = 0;
	
	public HomeFragment(){ }
	
	@Override
	public void onActivityCreated (Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.activity_home, container,false);
		// The cast requires the host activity to be a HomeActivity.
		myActivity=(HomeActivity)getActivity();
		fm = HomeActivity.fm;

		if (savedInstanceState != null) {
			connected = savedInstanceState.getBoolean("connected");
		}

		downloadingImg = (ImageView) mainView.findViewById(R.id.downloading_img);
		downloadingImg.setVisibility(View.INVISIBLE);

		syncImg = (ImageView) mainView.findViewById(R.id.sync_img);
		syncImg.setVisibility(View.INVISIBLE);
		downloadButton = (Button) mainView.findViewById(R.id.download_btn);
		downloadButton.setEnabled(false);
		downloadButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SparseBooleanArray checked = imagesList.getCheckedItemPositions();
				// The full count is taken before any task is queued, so the indicator stays up
				// until every queued file has called removeDownloadTask. Directories are skipped
				// by DownloadFtpFile, so they are not counted.
				downloading_cnt = 0;
				for(int i = 0; i < checked.size(); i++){
					// The array also keeps unchecked rows with value false, so the value is
					// tested, not just the key.
					if(checked.valueAt(i) && ftpFiles[checked.keyAt(i)].isFile()){
						downloading_cnt++;
					}
				}

				for(int i = 0; i < checked.size(); i++){
					int position = checked.keyAt(i);
					if(checked.valueAt(i)){
						downloadFtpFile(position);						
					}
				}
			}
		});

		clickNotice = (ImageView) mainView.findViewById(R.id.click_notice);

		refreshButton = (Button) mainView.findViewById(R.id.refresh_btn);

		refreshButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// With Wi-Fi down the click does nothing and shows no message.
				if(mWifi.isConnected()){
					new RetrieveImagesList().executeOnExecutor(executorService);
				}
			}
		});

		imagesList = (ListView) mainView.findViewById(R.id.images_list);
		imagesList.setVisibility(View.INVISIBLE);

		// Draws the status once before the receiver reports any change.
		updateWifiStatus();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				updateWifiStatus();
			}
		};
		myActivity.registerReceiver(receiver, intentFilter);

		// Makes the storage folders before any download writes into them.
		CreateSubFolders();

		// One thread, so downloads and refreshes run one after another over the single shared
		// FTPClient connection, which carries one transfer at a time.
		executorService = Executors.newFixedThreadPool(1);

		return mainView;
	}

	@Override
	public void onDestroyView(){
		super.onDestroyView();
		// onCreateView registers a new receiver and makes a new executor each time.
		getActivity().unregisterReceiver(receiver);
		executorService.shutdown();
	}

	/**
	 * Called on the worker thread, so the indicator change is posted to the UI thread.
	 */
	public void addDownloadTask(){
		if(downloading_cnt > 0){
			myActivity.runOnUiThread(new Runnable(){
				public void run(){
					downloadingImg.setVisibility(View.VISIBLE);
				}
			});
		}
		
	}
	/**
	 * Runs on the single executor thread, so decrements never overlap. With three files the count
	 * goes 3, 2, 1, 0, and only the last call hides the indicator and switches to tab 2.
	 */
	public void removeDownloadTask(){
		downloading_cnt--;
		if(downloading_cnt < 1){
			myActivity.runOnUiThread(new Runnable(){
				public void run(){
					downloadingImg.setVisibility(View.INVISIBLE);					
					// The downloads grid reloads on its next resume, when the tab below shows it.
					if(DownloadActivity.df != null)
						DownloadActivity.df.isUpdated = true;
					myActivity.changeTab(2);
				}
			});
		}
	}

	static ProgressDialog processing;
	static 	Handler showDialogHandler = new Handler(){
		@Override
		public void handleMessage (android.os.Message msg){
				processing = ProgressDialog.show(myActivity,null,"Checking the MagicScan connection",true);
	            processing.getWindow().setGravity(Gravity.CENTER);
		}
	};
	/**
	 * Shows the downloaded file's name, from msg.obj, followed by the directory_save text.
	 */
	static Handler messageHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg){
			final String fileName = (String) msg.obj;
			Toast.makeText(myActivity, fileName+" "+myActivity.getText(R.string.directory_save), Toast.LENGTH_SHORT).show();	
		}
	};

	private class RetrieveImagesList extends AsyncTask<Object, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(final Object... args) {
			if(!isChecking){
				isChecking = true;
				connected = false;

				myActivity.runOnUiThread(new Runnable() {
					public void run() {
						syncImg.setVisibility(View.VISIBLE);
					}
				});

				// The previous refresh's connection is closed before a new one is made.
				try{
					if(client != null) client.disconnect();
				}catch(IOException e){
					e.printStackTrace();
				}
				client = new FTPClient();
				// Gives up connecting after 5000 ms, so an absent device ends the refresh quickly.
				client.setConnectTimeout(5000);

				try{
					client.setControlEncoding("UTF-8");
					client.connect(FTP_DOMAIN, FTP.DEFAULT_PORT);
					// Passive mode is set after connect, because connecting resets the client to
					// active mode.
					client.enterLocalPassiveMode();
					client.login(ftpUserName, ftpPassword);
					// Binary type keeps image bytes from being altered by line-ending conversion.
					client.setFileType(FTP.BINARY_FILE_TYPE);
					client.changeWorkingDirectory("/DCIM/100MEDIA/");
					// Holds the reply to changeWorkingDirectory, the last command sent.
					final String ftpReply = client.getReplyString();

					// a 250 reply means the image directory could be entered
					if(!ftpReply.contains("250")){
						connected = false;
						myActivity.runOnUiThread(new Runnable() {
							public void run() {
								downloadButton.setEnabled(false);
								Toast.makeText(myActivity,ftpReply,Toast.LENGTH_SHORT).show();
							}
						});
						return false;
					}
					else{
						connected = true;
					}

					// Lists the working directory, which holds both files and folders.
					ftpFiles = client.listFiles();
				}catch(SocketException e){
					e.printStackTrace();
					return false;
				}catch (IOException e){
					e.printStackTrace();
					return false;
				}
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean isSucceed) {
			// Decides from the fields rather than isSucceed; an empty listing is reported the same
			// way as no device.
			if(connected&&ftpFiles!=null&&ftpFiles.length>0){
				downloadButton.setEnabled(true);
				clickNotice.setVisibility(View.GONE);
				ArrayList<String> fileNames = new ArrayList<String>();
				for(int i = 0;i < ftpFiles.length; i++){
					fileNames.add(ftpFiles[i].getName());
				}
				// Row positions in this adapter match ftpFiles indices, which the checked
				// positions rely on.
				imagesAdapter = new ArrayAdapter<String>(myActivity,android.R.layout.simple_list_item_multiple_choice, fileNames);
				imagesList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
				imagesList.setAdapter(imagesAdapter);
				imagesList.setVisibility(View.VISIBLE);
			}
			else{
				Toast.makeText(myActivity,"MagicScan does not exist!\nPlease connect to your MagicScan",Toast.LENGTH_SHORT).show();	
			}
			
			isChecking = false;

			myActivity.runOnUiThread(new Runnable() {
				public void run() {
					syncImg.setVisibility(View.INVISIBLE);
				}
			});
		}
	}

	class DownloadFtpFile implements Runnable {
		public int position;

		public DownloadFtpFile(int pos) {
			position = pos;
		}

		public void run(){
			// A refresh clicked after the download click is queued behind these tasks, so position
			// still refers to the listing the user checked.
			FTPFile file = ftpFiles[position];

			File localDir = new File(imagesDirectory);
			// mkdir makes only the last folder; CreateSubFolders has normally made it already.
			if(!localDir.exists()){
				localDir.mkdir();
			}

			// Folders are skipped here, matching the count taken in the download click.
			if (file.isFile()) {
				addDownloadTask();
				Date today = new Date();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd",Locale.TRADITIONAL_CHINESE);

				// The extension is the last dot-separated part: "IMG_0001.JPG" gives "JPG"; a name
				// with no dot gives the whole name.
				String[] array = file.getName().split("\\.");

				// A number from 100 to 999 inclusive.
				int randomInt = randomGenerator.nextInt(900) + 100;

				// Name is the date plus three digits, as in "<yyyyMMdd>457.JPG". If taken, the
				// loop tries 458, 459 and so on; from 999 it wraps, since (999 - 100 + 1) % 900 +
				// 100 = 100, trying at most 899 more names.
				File localFile = new File(imagesDirectory + sdf.format(today) + randomInt + "."+ array[array.length - 1]);
				// A taken name moves on to the next number, so no earlier download is overwritten.
				for(int i = 1; localFile.exists() && i < 900; i++)
					localFile = new File(imagesDirectory + sdf.format(today) + ((randomInt - 100 + i) % 900 + 100) + "."+ array[array.length - 1]);
				// The stream is closed before the delete below and before removeDownloadTask.
				try (FileOutputStream fos = new FileOutputStream(localFile)) {

					// The bare name works because the refresh left the working directory at
					// /DCIM/100MEDIA/.
					boolean result = client.retrieveFile(file.getName(), fos);
					Message msg = new Message();
					msg.obj = file.getName();
					// Only a successful transfer shows the toast; a failed one removes its file.
					if(result)
						messageHandler.sendMessage(msg);					
					else
						localFile.delete();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					// A broken transfer leaves no partial file behind.
					localFile.delete();
				}
				// Reached after success, failure or an exception, so the count always returns to
				// zero.
				removeDownloadTask();	
			}
		}
	}

	private void downloadFtpFile(int position){
		// Queued behind any running refresh or download on the one thread.
		executorService.submit(new DownloadFtpFile(position));
	}

	/**
	 * Called from onCreateView and from the receiver, both on the main thread.
	 */
	public void updateWifiStatus(){
		ImageView signImg = (ImageView) mainView.findViewById(R.id.imageViewSign);
		TextView connStatus = (TextView) mainView.findViewById(R.id.connectionStatus);
		currentSsid = "";

		ConnectivityManager connect = (ConnectivityManager) myActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		mWifi = connect.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		final WifiManager myWifiManager = (WifiManager) myActivity.getSystemService(Context.WIFI_SERVICE);
		WifiInfo myWifiInfo = myWifiManager.getConnectionInfo();

		if (mWifi.isConnected()) {
			currentSsid = myWifiInfo.getSSID();
			signImg.setImageResource(R.drawable.green_sign);
			connStatus.setText(currentSsid);
		} else {
			signImg.setImageResource(R.drawable.red_sign);
			connStatus.setText(R.string.wifi_disconnected);
		}
	}

	/**
	 * mkdirs makes any missing parents and leaves existing folders as they are.
	 */
	private void CreateSubFolders(){
		File rootDir = new File(rootDirectory);
		rootDir.mkdirs();

		File photosDir = new File(imagesDirectory);
		photosDir.mkdirs();

		File saveDir = new File(saveDirectory);
		saveDir.mkdirs();

		File tempDir = new File(tempDirectory);
		tempDir.mkdirs();
	}
}
