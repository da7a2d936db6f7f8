package com.luck.GgridReference.placemarker;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.luck.GgridReference.R;

/**
 * Edits the name and comment of the stored marker given by the int extra "PlaceMarkerId"; saving
 * stores them and returns result code 1, which makes the list reload.
 */
public class PlaceMarkerEditor extends Activity implements View.OnClickListener {
	PlaceMarkerDatabase database;
	PlaceMarkerSet marker;
	EditText nameText;
	EditText commentText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.place_marker_editor);
		database = new PlaceMarkerDatabase(this);
		marker = database.query(getIntent().getIntExtra("PlaceMarkerId", 0), PlaceMarkerDatabase.SortOrder.NAME, true).get(0);
		nameText = (EditText) findViewById(R.id.etPlaceMarkerName);
		commentText = (EditText) findViewById(R.id.etPlaceMarkerComment);
		nameText.setText(marker.name);
		commentText.setText(marker.comment);
		findViewById(R.id.btnPlaceMarkerSave).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		marker.name = nameText.getText().toString();
		marker.comment = commentText.getText().toString();
		database.update(marker);
		setResult(1);
		finish();
	}
}
