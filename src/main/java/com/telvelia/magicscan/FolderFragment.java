/*
 * Shows the scan save folder as a list, directories first and then by path, and lets the user open
 * files and create, cut, paste, rename and delete entries. It runs in two modes. In normal
 * browsing a tap opens PDFs in an outside viewer and other files in TouchImageViewActivity. In
 * selectMode it acts as a folder picker: it moves HomeFragment.selectedFile, or each of
 * DownloadFragment.readyToDownloadFiles, into the chosen folder and then finishes the activity.
 * The sorted localFiles array, fileNames and checkList are rebuilt together by refresh(), and list
 * positions index straight into localFiles. currentDirectory and the directoryList stack track
 * where the user is in the folder tree.
 */
package com.telvelia.magicscan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

/**
 * Fragment that lists one directory at a time; selectMode has to be set before onCreateView runs,
 * because the buttons are wired once from its value.
 */
public class FolderFragment extends Fragment {
	/* UI */
	View mainView;
	ListView foldersList;
	Button backButton;
	Button createFolderButton;
	Button editButton;
	Button optionsButton;
	TextView folderTitle;
	ArrayAdapter<String> foldersAdapter;
	
	FragmentActivity myActivity;
	ArrayList<String> fileNames;
	/**
	 * Sorted listing of currentDirectory; the adapter and every click handler use a list position
	 * as an index into this array.
	 */
	private File[] localFiles = null;
	/**
	 * Holds the directories above currentDirectory, one stack per instance, so the folder picker
	 * leaves the Folder tab's stack alone. The back button is shown only while the stack is
	 * non-empty.
	 */
	private Stack<String> directoryList;
	/**
	 * Entering a folder appends its name and "/", and FolderAdapter builds child paths by plain
	 * string concatenation with this value.
	 */
	private String currentDirectory; // save the directory under save folder
	
	// list for items to be cut, the key is the file path, the value tells if the item should be cut.
	private HashMap<String, Boolean> cutList;
	// list for items selected in edit mode
	private HashMap<String, Boolean> checkList; 
	/**
	 * True while the multiple-choice adapter with tick buttons is shown; refresh always sets it
	 * back to false.
	 */
	private boolean editMode = false;
	/**
	 * Snapshot of the ListView's checked positions, taken when the options dialog opens and read
	 * by its actions.
	 */
	private SparseBooleanArray checked; // item checked under edit mode	

	/**
	 * Picker mode: only directories are listed, the edit button saves into the shown folder and
	 * the options button cancels.
	 */
	public boolean selectMode = false;	
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	// Inflate the layout for this fragment
        mainView = inflater.inflate(R.layout.activity_folder, container, false);
        myActivity = getActivity();
     	
        // A new stack for each view creation, so browsing starts again at the save directory with
        // no parent to go back to.
        directoryList = new Stack<String>();
        currentDirectory = HomeFragment.saveDirectory;
        File home = new File(currentDirectory);
        localFiles = home.listFiles();
    
        // sort files: directories first, then by name
        Comparator<File> comp = new Comparator<File>() 
        {          
        	@Override
        	public int compare(File temp1, File temp2) {
        		if(temp1.isDirectory() && !temp2.isDirectory()){
        			return -1;
        		}
        		else if(!temp1.isDirectory() && temp2.isDirectory()){
        			return 1;
        		}
        		else{
        			return temp1.compareTo(temp2);
        		}
        	} 
        };
      
        Arrays.sort(localFiles, comp);
		fileNames = new ArrayList<String>();
		checkList = new HashMap<String, Boolean>();
		
		// In selectMode only directories go into fileNames, and each listed name starts unticked
		// in checkList.
		for(int i = 0; i < localFiles.length; i++){
			File temp = localFiles[i];
			if(!this.selectMode || (this.selectMode && temp.isDirectory())){
				fileNames.add(temp.getName());
				checkList.put(temp.getName(), false);
			}
		}
		
        foldersList = (ListView)mainView.findViewById(R.id.folder_list);
        folderTitle = (TextView)mainView.findViewById(R.id.folder_title);
        folderTitle.setText("");
        createFolderButton = (Button)mainView.findViewById(R.id.create_folder);
        // Folder creation has its own button only in picker mode; while browsing it is reached
        // through the options dialog.
        if(!this.selectMode){
        	createFolderButton.setVisibility(View.GONE);
        }
        else{
        	createFolderButton.setVisibility(View.VISIBLE);
	        createFolderButton.setOnClickListener(new View.OnClickListener() {
	             public void onClick(View v){
	            	 CreateFolder();
	             }
	        });
        }
        editButton = (Button)mainView.findViewById(R.id.edit_btn);
        optionsButton = (Button)mainView.findViewById(R.id.options_btn);
        if(!selectMode){
	        editButton.setOnClickListener(new View.OnClickListener() {
	             public void onClick(View v){
	            	 changeEditMode();
	             }
	        });
	        
	        optionsButton.setOnClickListener(new View.OnClickListener() {
	             public void onClick(View v){
	            	 ShowOptions();
	             }
	        });
        }
        else{
        	// In picker mode the edit button becomes the save action for the folder now shown.
        	editButton.setText(R.string.save);
        	editButton.setOnClickListener(new View.OnClickListener() {
	             public void onClick(View v){
	            	// With no selected file the picker was opened for downloads, so every ready
	            	// file is moved instead.
	            	if(HomeFragment.selectedFile == null){ // if this is called in download mode
						boolean success = false;
						for(int i = 0; i < DownloadFragment.readyToDownloadFiles.size(); i++){
							File currentFile = DownloadFragment.readyToDownloadFiles.get(i);
							File toFile = new File(currentDirectory, currentFile.getName());
							// Moving stops at the first failure, and files moved before it stay
							// where they were moved; with an empty list success stays false and
							// the failure toast is shown.
							success = currentFile.renameTo(toFile);
							if(!success){
								break;
							}
						}
						
						if(!success){
							Toast.makeText(myActivity, getString(R.string.move_failed),
			            			Toast.LENGTH_LONG).show();
						}
						else{ // need to refresh the list
							// Tells the download screen to reload its list when it is shown again.
							DownloadActivity.df.isUpdated = true;
						}
						// Download mode finishes the picker whether or not every move succeeded.
						myActivity.finish();
						return;
					}
					
		        	// The file is moved into currentDirectory first. renameFile then offers a new
		        	// name within that directory; a failed move is reported and the picker stays.
		        	File toFile = new File(currentDirectory, HomeFragment.selectedFile.getName());
		            // renameTo returns false when the move cannot be done, and the picker then
		            // stays open so another folder can be chosen.
		            if(!HomeFragment.selectedFile.renameTo(toFile)){
		            	Toast.makeText(myActivity, getString(R.string.move_failed),
		            			Toast.LENGTH_LONG).show();
		            	return;
		            }
		            renameFile(toFile);
	             }
	        });    
	        
	        // In picker mode the options button becomes Cancel and closes the activity without
	        // moving anything.
	        optionsButton.setText(getString(R.string.cancel));
	        optionsButton.setOnClickListener(new View.OnClickListener() {
	             public void onClick(View v){
	            	 myActivity.finish();
	             }
	        });
        }
        
        backButton = (Button)mainView.findViewById(R.id.back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
             public void onClick(View v){
            	 // The back button is visible only while the stack holds a parent, so popping
            	 // returns to the directory that was shown before.
            	 currentDirectory = directoryList.pop();
            	 refresh();
             }
        });
        // Starts hidden because the stack is still empty at the top folder.
        backButton.setVisibility(View.GONE);
        // Installs the single-choice adapter and the tap handler for the first listing.
        this.singleSelection();
        return mainView;
    }
	
	@Override
    public void onResume(){
		super.onResume();
        // Relisting on each resume picks up files changed while another screen was open, and
        // clears edit mode.
        refresh();
	}
	
	/**
	 * Toggles between browsing and ticking; in selectMode the button label is replaced with
	 * download after either branch.
	 */
	private void changeEditMode(){
		editMode=!editMode;
		if (editMode){
			editButton.setText(R.string.done);
			multiSelection();
		}			
		else{
			editButton.setText(R.string.edit);
			singleSelection();
		}
		if(this.selectMode){
			editButton.setText(R.string.download);
		}
		foldersList.invalidateViews();
	}
	
	/**
	 * Same as the toggle, but sets the mode given; refresh calls it with false to leave edit mode.
	 */
	private void changeEditMode(boolean mode){
		editMode=mode;
		if (editMode){
			editButton.setText(R.string.done);
			multiSelection();
		}			
		else{
			editButton.setText(R.string.edit);
			singleSelection();
		}
		if(this.selectMode){
			editButton.setText(R.string.download);
		}
		foldersList.invalidateViews();
	}
	
	/**
	 * Rebuilds the adapter over the current fileNames and sets what a tap does in each mode.
	 */
	private void singleSelection(){
		if(!this.selectMode){
			optionsButton.setVisibility(View.GONE);
	        foldersAdapter = new FolderAdapter (myActivity, android.R.layout.simple_list_item_1, fileNames);
	        foldersList.setAdapter(foldersAdapter);
			foldersList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
			foldersList.setOnItemClickListener(new ListView.OnItemClickListener() {
	            //when an item of the list had been clicked
	            public void onItemClick(AdapterView<?> parent, View view, int position, 
	                    long id) 
	            {
	            	// The tapped position is used directly as an index into the sorted localFiles.
	            	File selectedFile = localFiles[position];
	             
	                if(selectedFile.isDirectory())
	                {
	                	// The current folder is pushed before descending so the back button can
	                	// return to it.
	                	directoryList.push(currentDirectory);
	                	
	                	currentDirectory = currentDirectory + selectedFile.getName() + "/";
	                	File home = new File(HomeFragment.saveDirectory);
	                    localFiles = home.listFiles();        
	                    fileNames = new ArrayList<String>();
	                    
	                    for(int i = 0; i < localFiles.length; i++){
	                    	fileNames.add(localFiles[i].getName());
	                    }
	                    // refresh lists currentDirectory, sets the title and back button from the
	                    // stack depth and rebuilds the adapter.
	                    refresh();
	                }
	                else{
	            		Uri url = Uri.fromFile(selectedFile);
						// Only a pdf extension is sent to an outside viewer; the extension is read
						// from the file URI and lowercased.
						String extension = MimeTypeMap.getFileExtensionFromUrl(url.toString()).toLowerCase();
						if(extension.equalsIgnoreCase("pdf" ) ){						
							// A null MIME type means the platform maps no type to the extension,
							// and it is reported as unsupported.
							String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
							if ( mimeType != null )
							{
							    Intent it = new Intent();
							    it.setAction(android.content.Intent.ACTION_VIEW);
							    it.setDataAndType(url,  mimeType);
							    try{
							    	startActivity(it);							    	
							    }catch(ActivityNotFoundException a){
					            	Toast.makeText(myActivity, getString(R.string.no_support),
					            			Toast.LENGTH_LONG).show();
					            }
							}
							else{
								Toast.makeText(myActivity, getString(R.string.no_support),
						            			Toast.LENGTH_LONG).show();
							}
							
						}else{
							// Every non-PDF file is handed to the image viewer through
							// HomeFragment.selectedFile, with downloadMode false.
							HomeFragment.selectedFile = selectedFile;
							Bundle b = new Bundle();
	        	             b.putBoolean("downloadMode", false);
	        	             Intent i = new Intent(myActivity, TouchImageViewActivity.class);
	        	             i.putExtras(b);
	        	             startActivity(i);
		            	}
	                }                
	            }
	        }); 		
		}		
		else{
			// Picker variant: tapping a directory descends into it; taps on anything else do
			// nothing.
			foldersAdapter = new FolderAdapter (myActivity, android.R.layout.simple_list_item_1, fileNames);
	        foldersList.setAdapter(foldersAdapter);
			foldersList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
			foldersList.setOnItemClickListener(new ListView.OnItemClickListener() {
	            //when an item of the list had been clicked
	            public void onItemClick(AdapterView<?> parent, View view, int position, 
	                    long id) 
	            {
	            	File selectedFile = localFiles[position];
	             
	                if(selectedFile.isDirectory())
	                {
	                	directoryList.push(currentDirectory);
	                	
	                	currentDirectory = currentDirectory + selectedFile.getName() + "/";
	                	File home = new File(HomeFragment.saveDirectory);
	                    localFiles = home.listFiles();           
	                    
	                    fileNames = new ArrayList<String>();
	                    for(int i = 0; i < localFiles.length; i++){
	                    	if(localFiles[i].isDirectory()){
		                    	fileNames.add(localFiles[i].getName());
		                    }
	                    }
	                    refresh();
	                }                
	            }
	        });
		}		
	}
	
	/**
	 * Edit mode: the ListView tracks checked positions for the options dialog, while checkList and
	 * the row's tick image are toggled by hand here.
	 */
	private void multiSelection(){
		optionsButton.setVisibility(View.VISIBLE);
		foldersAdapter = new FolderAdapter (myActivity, android.R.layout.simple_list_item_multiple_choice, fileNames);
        foldersList.setAdapter(foldersAdapter);
		foldersList.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
		foldersList.setOnItemClickListener(new ListView.OnItemClickListener() {
            //when an item of the list had been clicked			
            public void onItemClick(AdapterView<?> parent, View view, int position, 
                    long id) 
            {
            	File selectedFile = localFiles[position];
            	Button rowButton = (Button) view.findViewById(R.id.row_tick);
             
	            	// Flips the name's mark in checkList, then reads it back to pick the tick
	            	// image.
	            	Boolean currentStatus = checkList.get(selectedFile.getName());
	            	checkList.put(selectedFile.getName(), !currentStatus);
	            	
	            	currentStatus = checkList.get(selectedFile.getName());
	            	// tick_icon2 shows a ticked row and tick_icon an unticked one.
	            	if (currentStatus) {
	            		rowButton.setBackgroundResource(R.drawable.tick_icon2);
	            	} else {
	            		rowButton.setBackgroundResource(R.drawable.tick_icon);
	            	}
            }
        });		
	}
	
	private void ShowOptions(){
		// The array can hold false entries for rows that were unticked, which is why each action
		// below checks valueAt.
		this.checked = this.foldersList.getCheckedItemPositions(); 
		
		final CharSequence[] items = {getString(R.string.create_folder), 
				getString(R.string.cut), getString(R.string.paste),
				getString(R.string.rename),getString(R.string.delete),
				getString(R.string.select_all)};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
		builder.setTitle(getString(R.string.operations));
		builder.setItems(items, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		    	// The case numbers follow the order of the items array above.
		    	switch(item)
		    	{
		    		case 0:
		    			CreateFolder();
		    			break;
		    		case 1:
		    			// Each cut replaces the previous cut set and stores full paths, so the
		    			// files can be found again after navigating elsewhere.
		    			cutList = new HashMap<String, Boolean>();	
		    			for(int i = 0; i < checked.size(); i++){
		    				int index = checked.keyAt(i);
		    				if(checked.valueAt(i)){
		    					File file = localFiles[index];
		    					cutList.put(file.getPath(), true);
		    				}
		    			}
		    			break;
		    		case 2:
		    			// Each cut path is moved into currentDirectory under the same name, with
		    			// one toast per file; cutList is kept after the paste.
		    			if(cutList != null){
		    				Iterator<String> ite = cutList.keySet().iterator();
			    			while(ite.hasNext()){		    				
			    				String filePath = ite.next();
			    				boolean readyToMove = cutList.get(filePath);
			    				if(readyToMove){
				    				File sourceFile = new File(filePath);
				    				File toFile = new File(currentDirectory, sourceFile.getName());
				    				boolean status = sourceFile.renameTo(toFile);
		    						if(status){
				    					Toast.makeText(myActivity, getString(R.string.move_succeed),
				    	            			Toast.LENGTH_LONG).show();
				    				}
				    				else{
				    					Toast.makeText(myActivity, getString(R.string.move_failed),
				    	            			Toast.LENGTH_LONG).show();
				    				}
			    				}
			    			}
		    			}
		    			else{
		    				Toast.makeText(myActivity, getString(R.string.no_cut_file),
	    	            			Toast.LENGTH_LONG).show();
		    			}			    		
		    			break;
		    		case 3:
		    		{
		    			// More than one selected item is refused; with none there is nothing to rename.
		    			int selectedCount = getSelectedCount();
						if(selectedCount > 1){
					    	Toast.makeText(myActivity, getString(R.string.too_much),
			    	            Toast.LENGTH_LONG).show();
					    }
						else if(selectedCount == 1){
					    	// indexOfValue(true) finds the first ticked entry and keyAt turns it
					    	// into a list position; for {2:false, 5:true} it gives index 1, then
					    	// position 5.
					    	int index = checked.keyAt(checked.indexOfValue(true));
					    	renameFile(localFiles[index]);
					    }
		    			break;
		    		}
		    		case 4:
		    		{
		    			// Files are gathered first and then deleted; File.delete removes a
		    			// directory only when it is empty.
		    			ArrayList<File> fileToDelete = new ArrayList<File>(); 
		    			for(int i = 0; i < checked.size(); i++){
		    				int index = checked.keyAt(i);
		    				if(checked.valueAt(i)){
		    					fileToDelete.add(localFiles[index]);
		    				}
		    			}
		    			for(int i = 0; i < fileToDelete.size(); i++){
		    				 fileToDelete.get(i).delete();
		    			}
		    			break;
		    		}
		    		case 5:
		    			// Ticks every entry and stays in edit mode, so a following option acts on
		    			// all of them.
		    			for(int i = 0; i < localFiles.length; i++){
		    				File ff = localFiles[i];
			            	checkList.put(ff.getName(), true);
			            	foldersList.setItemChecked(i, true);
		    			}
		    			foldersList.invalidateViews();
		    			// Returning here skips the refresh below, which would clear the ticks
		    			// again.
		    			return;
		    			
		    	}
		    	// Every other option ends here: the list is reloaded and edit mode is turned off.
		    	refresh();
		    }
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Asks for a name and creates that folder inside currentDirectory; both buttons relist the
	 * folder afterwards.
	 */
	private void CreateFolder(){
		final EditText input = new EditText(myActivity);
		AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
		builder.setTitle(getString(R.string.create_folder))
		.setMessage(getString(R.string.enter_create))
		.setView(input)
		.setCancelable(true)
		.setPositiveButton(getString(R.string.create_folder), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				File file = new File(currentDirectory, input.getText().toString());
				
				// mkdirs also creates missing parents, so a name such as "a/b" makes nested
				// folders; it returns false if the folder already exists, and then no toast is
				// shown.
				boolean result = file.mkdirs();
				if(result){
					Toast.makeText(myActivity, myActivity.getText(R.string.directory_local_create)+file.getAbsolutePath(), Toast.LENGTH_LONG).show();
				}
				refresh();
			}
		})
		.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				refresh();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Counts the true entries in the checked snapshot, so it is meaningful only after ShowOptions
	 * has set checked.
	 */
	private int getSelectedCount(){
		int count = 0;
		for(int i = 0; i < checked.size(); i++){
				if(checked.valueAt(i))
					count++;
		}
		return count;
	}
	
	/**
	 * The target is always inside currentDirectory, so a rename also moves the file there. In
	 * selectMode a confirmed rename stores the file's path in HomeFragment.selectedFile (the new
	 * one if the rename worked, else the old one) and finishes with RESULT_OK.
	 */
	private void renameFile(final File selectedFile){
		final EditText input = new EditText(myActivity);
		// The input starts with the current name so the user edits it instead of retyping it.
		input.setText(selectedFile.getName());
		AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
		builder.setTitle(getString(R.string.rename))
		.setMessage(getString(R.string.enter_rename))
		.setView(input)
		.setCancelable(true)
		.setPositiveButton(getString(R.string.rename), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				File file = new File(currentDirectory, input.getText().toString());
				// renameTo returns false on failure, and only a successful rename shows the new
				// path.
				boolean result = selectedFile.renameTo(file);
				if(result){
					Toast.makeText(myActivity, myActivity.getText(R.string.directory_local_rename)+file.getAbsolutePath(), Toast.LENGTH_LONG).show();
				}
				
				if(!selectMode){
					refresh();
				}
				else{
					HomeFragment.selectedFile = result ? file : selectedFile;
					myActivity.setResult(Activity.RESULT_OK);
					myActivity.finish();
					return;
				}
			}
		})
		.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				refresh();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Order matters: the title and back button follow the stack depth, edit mode is reset, then
	 * the folder is relisted, sorted and its names and marks rebuilt before the adapter is
	 * installed again.
	 */
	public void refresh(){
		File home = new File(currentDirectory);
		if(directoryList.size() > 0){
			backButton.setVisibility(View.VISIBLE);
			// Inside a subfolder the title is its last path component; at the top folder it is
			// blank.
			this.folderTitle.setText(home.getName());
		}
		else{
			backButton.setVisibility(View.GONE);
			this.folderTitle.setText("");
		}
    	// This installs a single-choice adapter over the old names; the singleSelection call at
    	// the end replaces it with one over the new listing.
    	changeEditMode(false);
    	
        this.localFiles = home.listFiles(); 
        
        // sort files: directories first, then by name
        Comparator<File> comp = new Comparator<File>() 
        {          
        	 public int compare(File temp1, File temp2) { 
         		if(temp1.isDirectory() && !temp2.isDirectory()){
         			return -1;
         		}
         		else if(!temp1.isDirectory() && temp2.isDirectory()){
         			return 1;
         		}
         		else{
         			return temp1.compareTo(temp2); 
         		}         		
         	} 
        };
	      
        Arrays.sort(localFiles, comp);
		this.fileNames = new ArrayList<String>();
		// A new checkList means every mark is cleared on each refresh.
		this.checkList = new HashMap<String, Boolean>();
		
        for(int i = 0; i < localFiles.length; i++){
        	File temp = localFiles[i];
        	if(!this.selectMode || (this.selectMode && localFiles[i].isDirectory())){
		        this.fileNames.add(temp.getName());
		        this.checkList.put(temp.getName(), false);
        	}
        }

		foldersList.invalidateViews();
		// Rebinds the adapter to the rebuilt fileNames and sets up tap handling again.
		singleSelection();
	}
	
	/**
	 * Rows always come from the folder_row layout, whatever layout id is passed to the
	 * constructor.
	 */
	private class FolderAdapter extends ArrayAdapter<String> {
		 
		private List<String> items;
 
	        public FolderAdapter(Context context, int textViewResourceId, List<String> objects) {
	                super(context, textViewResourceId, objects);
	                // Keeps the same list object that was passed in, so the shown names are the
	                // fileNames the adapter was built with.
	                this.items = objects;
        }
 
	        public View getView(int position, View convertview, ViewGroup parent) {
	                View v = convertview;
                if (v == null) {
	                        LayoutInflater vi = (LayoutInflater) myActivity.
	                        getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	                        v = vi.inflate(R.layout.folder_row, null);
                }
	                // Assumes the item at this position and localFiles at the same index describe
	                // the same file, since both come from the same sorted listing.
	                File f = localFiles[position];        		
                        
				        ImageView im = (ImageView) v.findViewById(R.id.row_image);
				        if(f.isDirectory()){
			        		im.setImageResource(R.drawable.folder_icon);
			        	}
			        	else{
			        		String extension = items.get(position);        		
			        		String delims = "[.]";
			        		// Splitting on "." and taking the last piece gives the extension, so
			        		// "scan.PDF" gives "PDF" and gets the PDF icon; a name without a dot
			        		// is compared whole.
			        		String[] filenameArray = extension.split(delims);
			        		if(filenameArray[filenameArray.length - 1].equalsIgnoreCase("pdf")){
			        			im.setImageResource(R.drawable.pdf_icon);
			        		}else{
				        		// Other files get a thumbnail decoded from the file, requested at
				        		// 60 by 60.
				        		im.setImageBitmap(ImageHandler.decodeSampledBitmapFromFile(getResources(), f.getPath(), 60, 60));
			        		}
			        		
			        	}
			        	// Child path built by concatenation, relying on currentDirectory ending
			        	// with a separator.
			        	File ff = new File(currentDirectory + items.get(position));            	
		            	Date lastModDate = new Date(ff.lastModified());
		            	Calendar date = Calendar.getInstance();
		            	date.setTime(lastModDate);
		            	TextView top = (TextView) v.findViewById(R.id.row_text);
				        top.setText(items.get(position));
				        TextView bottom = (TextView) v.findViewById(R.id.row_text2);
			        	// Calendar months start at 0, hence the +1; fields are not zero-padded, so
			        	// minute 5 shows as "5".
			        	bottom.setText(date.get(Calendar.YEAR)+"-"+(date.get(Calendar.MONTH)+1)+"-"+date.get(Calendar.DAY_OF_MONTH)+" "+
			        		date.get(Calendar.HOUR_OF_DAY)+ ":"+date.get(Calendar.MINUTE)+":"+date.get(Calendar.SECOND));
			        	
			        	Button tickBtn = (Button) v.findViewById(R.id.row_tick);
			        	// A focusable button inside a row would take the touch and stop the
			        	// ListView's item click listener from firing.
			        	tickBtn.setFocusable(false);
			        	// The tick shows the entry's mark in checkList, also after select all.
			        	tickBtn.setBackgroundResource(Boolean.TRUE.equals(checkList.get(items.get(position))) ? R.drawable.tick_icon2 : R.drawable.tick_icon);
			        	// Ticks are shown only in edit mode; their image still follows checkList
			        	// so they are correct when edit mode is turned on.
			        	if(editMode){
				        	tickBtn.setVisibility(View.VISIBLE);
			        	}
                	    else{
                		    tickBtn.setVisibility(View.GONE);
                	    }    
	                return v;
        }
 
    }

}
