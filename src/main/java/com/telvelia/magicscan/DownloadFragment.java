/*
 * Shows the files in HomeFragment.imagesDirectory as a thumbnail grid and lets the user open one,
 * or tick several and copy or delete them. refreshItems lists and sorts the folder on the UI
 * thread, builds thumbnails and an all-false tick map on a worker thread, then installs the
 * adapter and click listener back on the UI thread. Edit mode, switched by editButton, makes taps
 * toggle ticks in checkList and shows optionsButton, whose dialog either collects ticked files
 * into readyToDownloadFiles before starting FolderActivity, or deletes them and reloads. Outside
 * edit mode a tap opens a PDF through an ACTION_VIEW intent, or any other file in
 * TouchImageViewActivity.
 */
package com.telvelia.magicscan;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadFragment extends Fragment {
	private static final int REQUEST_CODE = 100;
	private static final int IMAGE_SAVED = 200;
	private boolean editMode = false;
	Button editButton, optionsButton;
	ListView locatePath;
	/**
	 * Sorted oldest first; grid positions index this array, so it must keep the same order as
	 * lstImageItem.
	 */
	private File[] downloadedFiles = null;
	// Filled by the thumbnail thread while the UI thread reads it, hence a concurrent map.
	private Map<String, Boolean> checkList;
	/**
	 * One map per file with keys ItemName and ItemImage, filled by the worker thread in
	 * downloadedFiles order.
	 */
	ArrayList<HashMap<String, Object>> lstImageItem;
	SimpleAdapterForGridView saImageItems;
	private GridView downloadedGridView;
	/**
	 * Holds the files ticked when "download to" is chosen; it is filled before FolderActivity is
	 * started.
	 */
	public static ArrayList<File> readyToDownloadFiles = null;
	DownloadActivity myActivity;
	ProgressBar loading;
	AlertDialog showSelectableFolder;
	ArrayList<String> directories;
	public static FragmentManager fm;
	public static View mainView;
	Thread loadingImages;
	/**
	 * isRefreshing blocks a second load while one runs; isUpdated must be set true before calling
	 * refreshItems, or the call does nothing.
	 */
	boolean isRefreshing = false;
	public boolean isUpdated = false;

	public DownloadFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
			myActivity = (DownloadActivity) getActivity();
			fm = DownloadActivity.fm;
			mainView = inflater.inflate(R.layout.activity_download, container,
					false);
			loading = (ProgressBar) mainView.findViewById(R.id.loading);
			downloadedGridView = (GridView) mainView
					.findViewById(R.id.downloaded_list);
			// Marked stale so that this first refreshItems call loads the folder.
			isUpdated = true;
			refreshItems();
		editButton = (Button) mainView.findViewById(R.id.edit_btn);
		editButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				changeEditMode();
			}
		});
		optionsButton = (Button) mainView.findViewById(R.id.options_btn);
		optionsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ShowOptions();
			}
		});
		// Hidden until edit mode is switched on, since its options act on ticked files.
		optionsButton.setVisibility(View.GONE);

		return mainView;
	}

	public void refreshItems() {
		if (!isRefreshing && isUpdated == true) {
			isRefreshing = true;
			isUpdated = false;

			downloadedGridView.invalidateViews();
			// The old listener would index the new arrays below; taps wait for the new one.
			downloadedGridView.setOnItemClickListener(null);

			File root = new File(HomeFragment.imagesDirectory);
			downloadedFiles = root.listFiles();
			// Ascending lastModified, so a file changed at time 1000 comes before one changed at
			// 2000; equal times keep their relative order.
			Arrays.sort(downloadedFiles, new Comparator<File>() {
				public int compare(File o1, File o2) {
					if (o1.lastModified() > o2.lastModified()) {
						return 1;
					} else if (o1.lastModified() < o2.lastModified()) {
						return -1;
					} else {
						return 0;
					}
				}
			});
			// Fresh collections each refresh, so ticks from the previous listing are dropped.
			checkList = new ConcurrentHashMap<String, Boolean>();
			lstImageItem = new ArrayList<HashMap<String, Object>>();
			loading.setVisibility(View.VISIBLE);

			loadingImages = new Thread() {
				public void run() {
					// Decoding runs off the UI thread; the grid shows the loading bar until the
					// posted runnable below replaces the adapter.
					for (int i = 0; i < downloadedFiles.length; i++) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						File f = downloadedFiles[i];
						checkList.put(f.getName(), false);
						map.put("ItemName", f.getName());
						// The last dot-separated part is taken as the extension, e.g. "scan.PDF"
						// gives "PDF" and gets the stock PDF icon; a name without a dot is
						// compared whole.
						String[] filenameArray = f.getName().split("\\.");
						if (filenameArray[filenameArray.length - 1]
								.equalsIgnoreCase("pdf")) {
							Bitmap pdfIcon = BitmapFactory.decodeResource(
									myActivity.getResources(), R.drawable.pdf_icon);
							map.put("ItemImage", pdfIcon);
						} else {
							// Other files are decoded as images at a requested size of 100 by 100
							// pixels.
							Bitmap icon = ImageHandler
									.decodeSampledBitmapFromFile(
											myActivity.getResources(), f.getPath(), 100,
											100);
							map.put("ItemImage", icon);
						}

						lstImageItem.add(map);
					}
					// The adapter and listener are installed only after every file has its map and
					// its checkList entry.
					myActivity.runOnUiThread(new Runnable() {
						public void run() {
							saImageItems = new SimpleAdapterForGridView(
									myActivity, lstImageItem,
									R.layout.downloaded_image,
									new String[] { "ItemImage" },
									new int[] { R.id.downloaded_thumbnail });
							downloadedGridView.setAdapter(saImageItems);
							downloadedGridView
									.setOnItemClickListener(new AdapterView.OnItemClickListener() {
										@Override
										public void onItemClick(
												AdapterView<?> parent, View view,
												int position, long id) {
											// Edit mode: the tap flips this file's tick and swaps
											// the tick image in the tapped cell at once.
											if (editMode) {
												File f = downloadedFiles[position];
												Button tickButton = (Button) view
														.findViewById(R.id.tick_btn);
												// The entry exists because the listener is installed
												// only after the worker put false for every file.
												checkList.put(
														f.getName(),
														!checkList.get(f
																.getName()));

												if (checkList.get(f.getName())) {
													tickButton
															.setBackgroundResource(R.drawable.tick_icon2);
												} else {
													tickButton
															.setBackgroundResource(R.drawable.tick_icon);
												}
											} else {
												File f = downloadedFiles[position];
												Uri uri = Uri.fromFile(f);
												String extension = MimeTypeMap
														.getFileExtensionFromUrl(
																uri.toString())
														.toLowerCase();
												// The extension here comes from the file URI, not
												// from the split used for thumbnails.
												if (extension
														.equalsIgnoreCase("pdf")) {
													String mimeType = MimeTypeMap
															.getSingleton()
															.getMimeTypeFromExtension(
																	extension);
													// With no known MIME type, or no app to view it, a
													// toast reports the file as unsupported.
													if (mimeType != null) {
														Intent intent = new Intent();
														intent.setAction(android.content.Intent.ACTION_VIEW);
														intent.setDataAndType(
																uri, mimeType);
														try {
															startActivity(intent);
														} catch (ActivityNotFoundException e) {
															Toast.makeText(
																	myActivity,
																	getString(R.string.no_support),
																	Toast.LENGTH_LONG)
																	.show();
														}
													} else {
														Toast.makeText(
																myActivity,
																getString(R.string.no_support),
																Toast.LENGTH_LONG)
																.show();
													}
												} else {
													// The selected file is passed through
													// HomeFragment.selectedFile, with downloadMode set
													// in the extras.
													HomeFragment.selectedFile = f;
													Bundle bundle = new Bundle();
													bundle.putBoolean(
															"downloadMode",
															true);
													Intent intent = new Intent(
															myActivity,
															TouchImageViewActivity.class);
													intent.putExtras(bundle);
													startActivityForResult(
															intent, REQUEST_CODE);
												}
											}

										}

									});

							loading.setVisibility(View.GONE);
							// Clears the guard only after the adapter is installed, so
							// refreshItems calls made during loading are ignored.
							isRefreshing = false;
						}
					});
				}
			};
			loadingImages.start();
		}
	}

	private void changeEditMode() {
		// invalidateViews below reruns getView, which shows or hides the tick buttons for the new
		// mode.
		editMode = !editMode;
		if (editMode == true) {
			editButton.setText(getString(R.string.done));
			optionsButton.setVisibility(View.VISIBLE);
		} else {
			editButton.setText(getString(R.string.edit));
			optionsButton.setVisibility(View.GONE);
		}
		downloadedGridView.invalidateViews();
	}

	private void ShowOptions() {
		// With nothing ticked a toast is shown and no dialog opens.
		if (getSelectedCount() > 0) {
			final CharSequence[] items = { getString(R.string.download_to),
					getString(R.string.delete) };
			AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
			builder.setTitle(getString(R.string.operations));
			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					switch (item) {
					case 0:
						// Collected in grid order; a file counts only if its tick is true.
						readyToDownloadFiles = new ArrayList<File>();
						for (int i = 0; i < downloadedFiles.length; i++) {
							File f = downloadedFiles[i];
							if (Boolean.TRUE.equals(checkList.get(f.getName()))) {
								readyToDownloadFiles.add(f);
							}
						}
						selectTargetPath();
						break;
					case 1:
						// Ticked files are gathered first and then deleted, so the loop over
						// downloadedFiles is not affected by the deletions.
						ArrayList<File> files = new ArrayList<File>();
						for (int i = 0; i < downloadedFiles.length; i++) {
							File f = downloadedFiles[i];
							if (Boolean.TRUE.equals(checkList.get(f.getName()))) {
								files.add(f);
							}
						}
						for (int i = 0; i < files.size(); i++) {
							files.get(i).delete();
						}
						// Leaves edit mode, which is on whenever this dialog is reachable, and
						// forces a reload so deleted files vanish from the grid.
						changeEditMode();
						isUpdated = true;
						refreshItems();
						break;
					}
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		} else {
			Toast.makeText(myActivity, getString(R.string.no_file),
					Toast.LENGTH_LONG).show();
		}
	}

	private void selectTargetPath() {
		// selectedFile is cleared here, while downloadMode is still sent in the extras; the result
		// comes back under IMAGE_SAVED.
		HomeFragment.selectedFile = null;
		Bundle bundle = new Bundle();
		bundle.putBoolean("downloadMode", true);
		final Intent intent = new Intent(myActivity, FolderActivity.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, IMAGE_SAVED);
	}

	/**
	 * Counts true entries in checkList for the listed files.
	 */
	private int getSelectedCount() {
		int count = 0;
		for (int i = 0; i < downloadedFiles.length; i++) {
			File f = downloadedFiles[i];
			// A file the thumbnail thread has not reached yet counts as not ticked.
			if (Boolean.TRUE.equals(checkList.get(f.getName()))) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Renders each cell itself so the tick button can follow edit mode and checkList.
	 */
	public class SimpleAdapterForGridView extends SimpleAdapter {
		ArrayList<HashMap<String, Object>> lstImageItem;
		String[] from;
		int[] to;

		public SimpleAdapterForGridView(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
			// The list is kept to read each position's bitmap and name directly.
			lstImageItem = (ArrayList<HashMap<String, Object>>) data;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Get view for row item
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) myActivity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// When no recycled view is offered, a new cell is inflated without a parent.
				v = vi.inflate(R.layout.downloaded_image, null);
			}

			ImageView thumbnail = (ImageView) v
					.findViewById(R.id.downloaded_thumbnail);
			thumbnail.setImageBitmap((Bitmap) lstImageItem.get(position).get(
					"ItemImage"));

			Button tickButton = (Button) v.findViewById(R.id.tick_btn);
			// A focusable button inside a grid cell would take the touch, and the grid's item
			// click listener would not be called.
			tickButton.setFocusable(false);
			// A recycled cell shows this file's tick, not the one of the file it showed before.
			tickButton.setBackgroundResource(Boolean.TRUE.equals(checkList.get(lstImageItem
					.get(position).get("ItemName"))) ? R.drawable.tick_icon2 : R.drawable.tick_icon);
			// The tick button is visible only in edit mode.
			if (editMode) {
				tickButton.setVisibility(View.VISIBLE);
			} else {
				tickButton.setVisibility(View.GONE);
			}
			return v;
		}
	}
}
