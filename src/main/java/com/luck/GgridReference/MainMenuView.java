package com.luck.GgridReference;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.LorbeNo.ViewFileExplorer;
import com.luck.GgridReference.Utils.ThemeHelper;
import com.luck.LorbeNo.GPX.GpxFileImportBroadcastReceiver;

/** The start screen: a list of the screens that nothing else starts. */
public class MainMenuView extends ListActivity {

	/** One line per entry: the text shown and the screen it starts. */
	static final Object[][] ENTRIES = {
			{"View coordinate", ViewCoordinate.class},
			{"Get coordinate from map", ViewGetCoordinateFromMap.class},
			{"Waypoints", ManageWaypointsMain.class},
			{"Place markers", ViewManagePlaceMarkerMain.class},
			{"Import GPX", ViewFileExplorer.class},
			{"Offline maps", ViewTileDownloader.class},
			{"Settings", ViewSettingsNew.class},
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeHelper.applyTheme(this, this);
		String[] titles = new String[ENTRIES.length];
		for (int i = 0; i < ENTRIES.length; i++) {
			titles[i] = (String) ENTRIES[i][0];
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
		ThemeHelper.applyThemeAfterLayout(this, this);
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		startActivityForResult(new Intent(this, (Class<?>) ENTRIES[position][1]), position);
	}

	/** The file picked for Import GPX goes to the GPX importer. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && ENTRIES[requestCode][1] == ViewFileExplorer.class) {
			startActivity(new Intent(this, GpxFileImportBroadcastReceiver.class).setData(data.getData()));
		}
	}
}
