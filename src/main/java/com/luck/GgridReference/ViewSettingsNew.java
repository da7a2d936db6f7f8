/*
 * Builds the settings screen from the preferences_main XML resource and attaches a click listener
 * to each of nine keyed preferences. onActivityResult handles an image returned by another
 * activity: it decodes the picked content into a Bitmap, passes it to ImageSaver and reports the
 * outcome with a toast. In onCreate, addPreferencesFromResource must run before the findPreference
 * calls, because each lookup searches the hierarchy that it inflates.
 */
package com.luck.GgridReference;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;

public class ViewSettingsNew extends PreferenceActivity {

    Context context;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
		// Every RESULT_OK is treated as a picked image, whatever the requestCode, so data must
		// carry a content Uri.
		if(resultCode == RESULT_OK) {
			Uri selected = data.getData();
			try {
				
				// openInputStream throws FileNotFoundException, which is an IOException, so a Uri
				// that cannot be opened ends in the outer catch.
				InputStream in = getContentResolver().openInputStream(selected);
				Bitmap bmp = BitmapFactory.decodeStream(in);
				// If close throws, the outer catch shows the failure toast even though decoding
				// had already succeeded.
				in.close();
				
				try {
					// Any exception from saving gets the same message as a read failure, so the
					// user sees a single message for both cases.
					ImageSaver.save(context, bmp); 
					Toast.makeText(context, "Please restart the app.", Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(context, "The picked image could not be used.", Toast.LENGTH_LONG).show();
				}				
				
			} catch (IOException e) {				
				e.printStackTrace();
				Toast.makeText(context, "The picked image could not be used.", Toast.LENGTH_LONG).show();
			}   	
		}
	}
	
	/**
	 * Suppresses the deprecation warnings for PreferenceActivity's addPreferencesFromResource and
	 * findPreference.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences_main);
		
		context = this;		
		
        // findPreference returns null for a key that is not in the XML, and the setter call on the
        // next line would then throw.
        Preference preferenceGpxImport = findPreference("GPXImport");
        preferenceGpxImport.setOnPreferenceClickListener(new GpxImportClickListener(this));
                
        Preference preferencedownloadOfflineMaps = findPreference("DownloadOfflineMaps");
        preferencedownloadOfflineMaps.setOnPreferenceClickListener(new OfflineMapsClickListener(this));
        
        Preference preferenceNeedMoreHelp = findPreference("NeedMoreHelp");
        preferenceNeedMoreHelp.setOnPreferenceClickListener(new NeedMoreHelpClickListener(this));
        
        Preference preferenceReportProblem = findPreference("ReportProblem");
        preferenceReportProblem.setOnPreferenceClickListener(new ReportProblemClickListener(this));
        
        Preference preferenceVoteAndRate = findPreference("VoteAndRate");
        preferenceVoteAndRate.setOnPreferenceClickListener(new VoteAndRateClickListener(this));        
        
        Preference preferenceResetFailedOfflineMap = findPreference("ResetFailedOfflineMap");
        preferenceResetFailedOfflineMap.setOnPreferenceClickListener(new ResetFailedOfflineMapClickListener(this));
        
        Preference preferenceBackGroundImage = findPreference("PickBackground");
        preferenceBackGroundImage.setOnPreferenceClickListener(new PickBackgroundClickListener(this));
        
        Preference preferenceAndroidWearSettings = findPreference("AndroidWearSettings");
        preferenceAndroidWearSettings.setOnPreferenceClickListener(new AndroidWearSettingsClickListener(this));
        
        Preference preferenceCustomMapsNaming = findPreference("CustomMapsNaming");
        preferenceCustomMapsNaming.setOnPreferenceClickListener(new CustomMapsNamingClickListener(this));
	}
}
