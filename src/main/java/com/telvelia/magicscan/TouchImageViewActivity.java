/*
 * Shows one image file full screen and lets the user rotate, crop, delete, share or open it,
 * saving edits as PNG. In download mode the file in HomeFragment.selectedFile is first copied into
 * HomeFragment.tempDirectory, and all edits go to that copy. Saving then writes the copy and hands
 * it to FolderActivity, and a successful result switches to normal mode. Edits build up in
 * newImage, which starts from currentImage; initImage decodes currentImage from disk, so it
 * reflects the file as last saved. Crop mode places a CropImageView over the image and turns the
 * save and back buttons into Done and Cancel until one is pressed.
 */
package com.telvelia.magicscan;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TouchImageViewActivity extends FragmentActivity {
    @Override
	public void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.main);

        myActivity = this;
        
        // The intent must carry an extras bundle, because getExtras is dereferenced directly; the
        // flag defaults to false.
        downloadMode = getIntent().getExtras().getBoolean("downloadMode", false);
        
        mainView = (ViewGroup) findViewById(R.id.view_image);
        img = (TouchImageView) findViewById(R.id.snoop);
        current = HomeFragment.selectedFile;
        // original keeps the file that was opened, so delete removes that file rather than the
        // temp copy.
        original = current;
        
        if(downloadMode) {
        	// The copy keeps the source file's name inside the temp directory.
        	temp = new File(HomeFragment.tempDirectory, current.getName());
        	
        	// copy the file into the temp directory
            // Both streams are closed, also when the copy fails.
            try (InputStream in = new FileInputStream(current);
            		OutputStream out = new FileOutputStream(temp)) {
            	byte[] buf = new byte[1024];
            	int len;
            	 // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
            	 while ((len = in.read(buf)) > 0){ 
            		 out.write(buf, 0, len); 
            	 } 
            } catch (FileNotFoundException e) {
    			e.printStackTrace();
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
            // From here on current points at the copy, so the viewer, share and open actions all
            // use it.
            current = temp;
        }
        
        initImage(current);
        
        saveButton = (Button) findViewById(R.id.save_btn);
        saveButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!cropMode) {
			        try {
			        	// When nothing was edited, newImage is null and the copy is left as it
			        	// was; in download mode the copy is still passed to FolderActivity.
			        	if(downloadMode) {
			        		if(newImage != null) {
			        			FileOutputStream outStream = new FileOutputStream(temp);
			        			newImage.compress(Bitmap.CompressFormat.PNG, 100, outStream);
			        			outStream.close();
			        		}
			        		// selectedFile is pointed at the copy before FolderActivity starts;
			        		// onActivityResult later reloads whatever selectedFile holds.
			        		HomeFragment.selectedFile = temp;
			        		Bundle bundle = new Bundle();
			        		bundle.putBoolean("downloadMode", true);
			        		Intent newActivity = new Intent(myActivity, FolderActivity.class);
			        		newActivity.putExtras(bundle);
			        		startActivityForResult(newActivity, IMAGE_SAVED);
			        	} else {
			        		if(newImage != null) {
			        			FileOutputStream outStream = new FileOutputStream(current);
			        			newImage.compress(Bitmap.CompressFormat.PNG, 100, outStream);
			        			outStream.close();
			        			// Reloading resets currentAngle and newImage, so the saved file
			        			// becomes the base for any later rotation.
			        			initImage(current);
			        		}
			        	}

			        	// Save stays disabled until the next rotate or crop enables it again.
			        	saveButton.setEnabled(false);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					// Converts the crop box from screen pixels to bitmap pixels by subtracting the
					// image's on-screen origin and dividing by img.originalScale; e.g. origin
					// (130,250), reference (100,200) and scale 0.5 give a bitmap origin of
					// (60,100), and a 300x400 box becomes 600x800. The Points belong to cropView
					// and are changed in place.
					Point newOrigin = cropView.cropOrigin;
					Point newSize = cropView.cropSize;
                 	Point refOrigin = cropView.originRef;
                 	newOrigin.x = (int) ((newOrigin.x - refOrigin.x) / img.originalScale);
                 	newOrigin.y = (int) ((newOrigin.y - refOrigin.y) / img.originalScale);
                 	newSize.x = (int) (newSize.x / img.originalScale);
                 	newSize.y = (int) (newSize.y / img.originalScale);

                 	if(newImage != null) {
                 		// Width and height are clamped to the bitmap's size; Bitmap.createBitmap
                 		// requires the origin plus the size to fit inside the source.
                 		if(newSize.x > newImage.getWidth()) {
                 			newSize.x = newImage.getWidth();
                 		}                 		
                 		if(newSize.y > newImage.getHeight()) {
                 			newSize.y = newImage.getHeight();
                 		}
                 		cropImage = Bitmap.createBitmap(newImage, newOrigin.x, newOrigin.y, newSize.x, newSize.y);
                 	} else {
                 		if(newSize.x > currentImage.getWidth()) {
                 			newSize.x = currentImage.getWidth();
                 		}                 		
                 		if(newSize.y > currentImage.getHeight()) {
                 			newSize.y = currentImage.getHeight();
                 		}

                 		cropImage = Bitmap.createBitmap(currentImage, newOrigin.x, newOrigin.y, newSize.x, newSize.y);
                 	}
                    // The crop becomes the edited image, and buttonEnabled is set to true first so
                    // that changeCropMode(false) leaves Save enabled.
                    newImage = cropImage;
                    img.setImageBitmap(newImage);
					buttonEnabled = true;
					changeCropMode(false);
				}
			}
		});
        if(!downloadMode) {
	        // first time load
	        saveButton.setEnabled(false);
        }
        
        rotateLeftButton = (Button) findViewById(R.id.rotate_left);
        rotateLeftButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rotateImage(-90);
			}
		});
        
        rotateRightButton = (Button) findViewById(R.id.rotate_right);
        rotateRightButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rotateImage(90);
			}
		});
        
        cropButton = (Button) findViewById(R.id.crop_btn);
        cropButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		        try {
					// Zoom is reset and the current edit is shown again before the crop bounds are
					// measured from img.
					img.saveScale = 1.0f;
					if(newImage == null) {
						img.setImageBitmap(currentImage);
					} else {
						img.setImageBitmap(newImage);
					}

					Point limitTop = new Point();
					// The fitted image is centred in the view, so its top-left corner sits at half
					// the spare space; e.g. a view 1080 wide with an image 900 wide gives x = 90.
					// The crop box starts there, 30 px smaller than the image in each direction,
					// and limitBottom is its furthest allowed corner.
					limitTop.x = (int) (img.viewWidth - img.origWidth) / 2;
					limitTop.y = (int) (img.viewHeight - img.origHeight) / 2;
					Point limitBottom = new Point();
					limitBottom.x = (int) img.origWidth + limitTop.x - 30;
					limitBottom.y = (int) img.origHeight + limitTop.y - 30;
					
					Point size = new Point();
					size.x = (int) img.origWidth - 30;
					size.y = (int) img.origHeight - 30;
					
					cropView = new CropImageView(myActivity, limitTop, size, limitTop, limitBottom);
					
					changeCropMode(true);
                } catch (ActivityNotFoundException anfe) {
                    Toast.makeText(myActivity, "Whoops - your device doesn't support the crop action!", Toast.LENGTH_SHORT).show();
                }
			}
		});
        
        deleteButton = (Button) findViewById(R.id.delete_btn);
        deleteButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Deletes the file that was opened. On success it marks DownloadActivity.df as
				// updated, when that object exists, before closing.
				if(original.delete()) {
					if(DownloadActivity.df != null)
						DownloadActivity.df.isUpdated = true;
					finish();
				} else {
					Toast.makeText(myActivity, getString(R.string.delete_fail), Toast.LENGTH_LONG).show();
				}
			}
		});
        
        shareButton = (Button) findViewById(R.id.share_btn);
        shareButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CharSequence[] items = {getString(R.string.open_in), getString(R.string.share)};
				
				AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
				builder.setTitle(getString(R.string.operations));
				builder.setItems(items, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int item) {
				    	switch (item) {
						case 0:
							openIn();
							break;
						case 1:
							goSharing();
							break;
						}
				    }
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
        
        backButton = (Button) findViewById(R.id.back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// In crop mode, Back cancels the crop without applying it.
				if(!cropMode) {
			        finish();
				} else {
						changeCropMode(false);
				}
			}
		});
    }
    
    /**
     * Makes imgFile the base image: decodes it through ImageHandler with limits of 1600 by 1600,
     * discards any pending edit and resets the rotation count.
     */
    private void initImage(File imgFile) {
    	current = imgFile;
        currentAngle = 0;
        newImage = null;
        currentImage = ImageHandler.decodeSampledBitmapFromFile(getResources(), imgFile.getPath(), 1600, 1600);
        img.setImageBitmap(currentImage);
    }
        
	private void changeCropMode(boolean isCropMode) {
		cropMode = isCropMode;
		if (cropMode) {
			// Remembers the Save button's state on entry so that Cancel restores it; Done sets
			// buttonEnabled to true first.
			buttonEnabled = saveButton.isEnabled();
			mainView.addView(cropView);
			saveButton.setText(getString(R.string.done));
			saveButton.setEnabled(true);
			backButton.setText(getString(R.string.cancel));
			shareButton.setEnabled(false);
			rotateLeftButton.setEnabled(false);
			rotateRightButton.setEnabled(false);
			cropButton.setEnabled(false);
			deleteButton.setEnabled(false);
		} else {
			mainView.removeView(cropView);
			saveButton.setEnabled(buttonEnabled);
			saveButton.setText(getString(R.string.save));
			backButton.setText(getString(R.string.back));
			shareButton.setEnabled(true);
			rotateLeftButton.setEnabled(true);
			rotateRightButton.setEnabled(true);
			cropButton.setEnabled(true);
			deleteButton.setEnabled(true);
		}
	}
	
	private void goSharing() {
		Uri uriToImage = Uri.fromFile(current);  
		Intent shareIntent = new Intent();  
		shareIntent.setAction(Intent.ACTION_SEND);  
		shareIntent.putExtra(Intent.EXTRA_STREAM, uriToImage);  
		shareIntent.setType("image/*");
		
		startActivity(Intent.createChooser(shareIntent, getString(R.string.share_to)));
	}

	private void openIn() {
		Uri uri = Uri.fromFile(current);  
        
        // The MIME type comes from the lower-cased file extension; an unknown extension gives null
        // and the no_support toast.
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString()).toLowerCase();
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if(mimeType != null) {
        	Intent intent = new Intent();
            intent.setAction(android.content.Intent.ACTION_VIEW);
        	intent.setDataAndType(uri, mimeType);
        	try {
        		startActivity(intent);
        	} catch (ActivityNotFoundException anfe) {
        		Toast.makeText(myActivity, getString(R.string.no_support), Toast.LENGTH_LONG).show();
        	}
        } else {
        	Toast.makeText(myActivity, getString(R.string.no_support), Toast.LENGTH_LONG).show();
        }
	}
        
	private void rotateImage(int degree) {
		saveButton.setEnabled(true);
		// currentAngle is the total rotation applied to currentImage and is reset to 0 at
		// multiples of 360; e.g. left then right gives 0. Only the unedited path uses it; an
		// existing newImage is rotated by just degree, since it already carries the earlier turns.
		currentAngle += degree;
		if((currentAngle % 360) == 0) {
			currentAngle = 0;
		}
		Matrix mat = new Matrix();
		if(newImage != null) {
			mat.postRotate(degree, newImage.getWidth()/2, newImage.getHeight()/2);
			newImage = Bitmap.createBitmap(newImage, 0, 0, newImage.getWidth(), newImage.getHeight(), mat, true);
		} else {
			mat.postRotate(currentAngle, currentImage.getWidth()/2, currentImage.getHeight()/2);
			newImage = Bitmap.createBitmap(currentImage, 0, 0, currentImage.getWidth(), currentImage.getHeight(), mat, true);
		}
		img.setImageBitmap(newImage);
	}
    
	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {   
		super.onActivityResult(requestCode, resultCode, data);   

		// Only a successful save in FolderActivity leaves download mode; the image is then
		// reloaded from selectedFile as the new base.
		if(resultCode==RESULT_OK && requestCode == IMAGE_SAVED) { 
			downloadMode = false;
			initImage(HomeFragment.selectedFile);
		}
	}
	
    private static final int IMAGE_SAVED = 200;
    
    TouchImageViewActivity myActivity;
    
    TouchImageView img;
    File current;
    File original;
    
    boolean cropMode = false;
    boolean buttonEnabled = false;
    
    Button rotateLeftButton;
    Button rotateRightButton;
    Button cropButton;
    Button deleteButton;
    Button shareButton;
    Button backButton;
    Button saveButton;
    
    private ViewGroup mainView;
    private CropImageView cropView;

    int currentAngle;
    private Bitmap currentImage;
    private Bitmap cropImage;
    private Bitmap newImage;
    
    public boolean downloadMode;
    File temp;
}
