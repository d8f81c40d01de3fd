/*
 * Lets the user replace the stored drawn lock pattern, which is kept as a gesture named
 * admin_gesture in the file invisiblock_gesture in app storage. initViews loads that library and
 * applies a custom picture or theme background. Each finished stroke reaches onGestureEnded, which
 * uses gestureLibrary and currentGestureVerified as a small state machine: match the old pattern,
 * record a new one, then require it again before the file is rewritten and the screen closes. When
 * no saved library loads, the first step is skipped and the first stroke is recorded straight
 * away.
 */
package com.ixnotix.applock;

import android.content.Context;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.analytics.AnalyticsTracker;
import com.app.preferences.AppLog;
import com.app.preferences.PrefUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ChangePaintLockActivity extends BaseActivity implements GestureOverlayView.OnGestureListener {
	private FrameLayout themeBackground;
	private ImageView backgroundImage;
	private Gesture adminGesture;
	private File gestureFile;
	private GestureLibrary gestureLibrary;
	private GestureOverlayView gestureOverlay;
	private TextView statusText;
	private String selectedThemePackage = "";
	private boolean currentGestureVerified = false;

	/**
	 * Returns null when the file cannot be loaded, which onGestureEnded treats as no pattern to
	 * check.
	 */
	public static GestureLibrary loadGestureLibrary(Context context) {
        GestureLibrary gestureLibrary = GestureLibraries.fromFile(new File(context.getFilesDir(), "invisiblock_gesture"));
        if (gestureLibrary.load()) {
        	AppLog.log("loadGestureLibrary", "true");
            return gestureLibrary;
        }
        
        AppLog.log("loadGestureLibrary", "false");
        
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.change_pattern_lock);
        
        initViews();
    }
	
	private void setStatusText(String string) {
    	statusText.setText(string);
    }
	
	private void initViews() {
		AnalyticsTracker.trackScreen(getActivity2(), getString(R.string.change_pattern_screen));

    	backgroundImage = (ImageView) findViewById(R.id.img_bg);
        gestureOverlay = (GestureOverlayView) findViewById(R.id.gesturepad);
        gestureOverlay.addOnGestureListener(this);
        gestureLibrary = loadGestureLibrary(getActivity2());
        
        statusText = (TextView) findViewById(R.id.tv);

        themeBackground = (FrameLayout) findViewById(R.id.lock_screen_background);

		setStatusText(getString(R.string.draw_a_pattern));

        // The theme package is used only when a non-default theme is chosen and its package is
        // installed; otherwise the field stays empty.
        if(PrefUtils.isDefaultTheme(getActivity2()) == false) {
        	if(PrefUtils.isPackageInstalled(getActivity2(), PrefUtils.getSelectedThemePackage(getActivity2())) == true) {
        		selectedThemePackage = PrefUtils.getSelectedThemePackage(getActivity2());
        	}
        }
        
        // A custom background image takes precedence over any theme; the theme's pattern_bg
        // drawable is used only when no custom image is set.
        BitmapDrawable bitmapDrawable = PrefUtils.getCustomBackground(getActivity2());
        if(bitmapDrawable == null) {
        	if(selectedThemePackage.length() > 0) {

    			selectedThemePackage = PrefUtils.getSelectedThemePackage(getActivity2());
    			
        		AppLog.log("SelectedThemePackageName", "SelectedThemePackageName " + selectedThemePackage);
        		
        		if(themeBackground != null) {
        			BitmapDrawable bgDrawable = (BitmapDrawable) PrefUtils.getThemeDrawable(getActivity2(), selectedThemePackage, "pattern_bg");
    				if(bgDrawable != null) {
    					// setBackground exists from API 16; older versions need
    					// setBackgroundDrawable.
    					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
    			        	themeBackground.setBackground(bgDrawable);
						} else{
							themeBackground.setBackgroundDrawable(bgDrawable);
						}
    				}
        		} else {
        			AppLog.log("imgview", "imgview null");
        		}
        		
        	} else {
				AppLog.log("Default Theme", "Default Theme");
        	}    	
        } else {        	
        	Bitmap bmap = bitmapDrawable.getBitmap();

            if (bmap != null)
                backgroundImage.setImageBitmap(PrefUtils.prepareBackgroundBitmap(bmap));			
        }
    }

	@Override
	public void onGestureCancelled(GestureOverlayView arg0, MotionEvent arg1) {
		
	}

	@Override
	public void onGesture(GestureOverlayView arg0, MotionEvent arg1) {
		
	}
	
	/**
	 * Builds a fresh library for the file, adds the recorded gesture and writes it out.
	 */
	private void saveGesture() {
		GestureLibrary gestureLibrary = GestureLibraries.fromFile(gestureFile);
		gestureLibrary.addGesture("admin_gesture", adminGesture);
		gestureLibrary.save();
	}
	
	/**
	 * Deleting and then recreating leaves an empty file, so the save that follows writes only the
	 * new pattern.
	 */
	private void createGestureFile() {
		gestureFile = new File(getFilesDir(), "invisiblock_gesture");
		
		if(gestureFile.exists() == true) {
			gestureFile.delete();
			try {
				gestureFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			try {
				gestureFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	// First the stored pattern is checked, then a new one is recorded and has to be drawn again
	// before it is saved
	@Override
	public void onGestureEnded(GestureOverlayView overlay, MotionEvent arg1) {
		if(gestureLibrary != null) {
			if(currentGestureVerified == false) {
				ArrayList<Prediction> predictions = gestureLibrary.recognize(gestureOverlay.getGesture());

				// Only the best prediction counts, and it must score above 1.9. A strong match
				// under another name changes nothing and shows no error.
				if ((predictions.size() > 0) && (predictions.get(0).score > 1.9D)) {
					String predictionName = predictions.get(0).name;
					if ("admin_gesture".equals(predictionName)) {
					
						setStatusText(getString(R.string.pattern_changed));
						
						// Dropping the library sends the next stroke to the recording branch
						// below.
						gestureLibrary = null;
						currentGestureVerified = true;
					}
	
				} else {
					setStatusText(getString(R.string.wrong_pattern));
				}				
			} else {
				ArrayList<Prediction> predictions = gestureLibrary.recognize(gestureOverlay.getGesture());

				// Here the library holds the pattern just recorded, so this checks the confirming
				// stroke against it.
				if ((predictions.size() > 0) && (predictions.get(0).score > 1.9D)) {
					String predictionName = predictions.get(0).name;
					if ("admin_gesture".equals(predictionName)) {
						createGestureFile();
						saveGesture();
						setStatusText(getString(R.string.pattern_already_present));
						finish();
					}
	
				} else {
					setStatusText(getString(R.string.wrong_pattern));
					// A mismatch discards the recorded pattern, so the next stroke is recorded as
					// a new one.
					gestureLibrary = null;
				}
			}

	        
		} else {
			setStatusText(getString(R.string.pattern_drawn_again));

	        adminGesture = overlay.getGesture();
		        
            // false clears the overlay without the fade-out animation.
            overlay.clear(false);
	        // Kept in memory until it is drawn again; only then is the old pattern replaced.
	        gestureLibrary = GestureLibraries.fromFile(new File(getFilesDir(), "invisiblock_gesture"));
	        gestureLibrary.addGesture("admin_gesture", adminGesture);
		}
    }

	@Override
	public void onGestureStarted(GestureOverlayView arg0, MotionEvent arg1) {
		
		
	}
}
