/*
 * Lets the user edit a place note and writes it to the main list through MasterDao. onCreate reads
 * the intent extras to pick add or edit mode and fills the form, either from the opened item's
 * MapItem or from the last known location. The save button runs saveMap, which takes the result of
 * buildMap, wraps it as JSON under the "Map" key, and either updates the opened record or inserts
 * a new one before closing. The fields below are shared across these steps, so action and
 * taskHolder must be set in onCreate before any click arrives.
 */
package com.ZentaRia.Main;

import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ZentaRia.gen.R;

import org.json.JSONException;
import org.json.JSONObject;

import app.AppConfig;
import app.AppConstants;
import app.NoteUtils;
import app.PrefKeys;
import app.db.MasterDao;
import app.json.JsonSerializer;
import app.model.MapItem;
import app.model.NoteRecord;
import app.model.TaskItem;

/**
 * Place note editor: title, address, latitude and longitude, filled from the last known location
 * (AppConfig.lastLocation) or typed. Saves a new "Map" row (ADD_MAIN_LIST_TASK) or updates the row
 * it was opened with (EDIT_MAIN_LIST_TASK), as the other editors do.
 */
public class MapActivity extends AppCompatActivity implements View.OnClickListener {
    EditText titleEdit, addressEdit, latitudeEdit, longitudeEdit;
    String action;
    TaskItem taskHolder;
    SharedPreferences prefs;
    int color;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.map_editor_title);
        // The revision id read from these preferences is stamped only on newly inserted rows.
        prefs = getSharedPreferences("pref", MODE_PRIVATE);

        titleEdit = (EditText) findViewById(R.id.uMapTitle);
        addressEdit = (EditText) findViewById(R.id.uMapAddress);
        latitudeEdit = (EditText) findViewById(R.id.uMapLatitude);
        longitudeEdit = (EditText) findViewById(R.id.uMapLongitude);
        findViewById(R.id.uMapCurrentLocation).setOnClickListener(this);
        findViewById(R.id.uMapSave).setOnClickListener(this);
        // This is the default colour for a new note; editing an existing map replaces it with that
        // map's colour.
        color = NoteUtils.getColorCompat(this, R.color.unchange_white);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            action = extras.getString(PrefKeys.taskActionTypeKey);
            if (extras.containsKey(PrefKeys.beanObjKey))
                taskHolder = (TaskItem) extras.getSerializable(PrefKeys.beanObjKey);
        }
        // With no action in the extras the editor falls back to add mode; all mode checks ignore
        // case.
        if (action == null)
            action = "ADD_MAIN_LIST_TASK";

        // Only an edit carrying a MapItem prefills the form. An edit without one gets location
        // values here, yet saveMap still updates its record, because that check needs only
        // taskHolder.
        if (action.equalsIgnoreCase("EDIT_MAIN_LIST_TASK") && taskHolder != null && taskHolder.getMap() != null) {
            MapItem map = taskHolder.getMap();
            titleEdit.setText(map.getTitle());
            addressEdit.setText(map.getDescription());
            latitudeEdit.setText(map.getLatitude());
            longitudeEdit.setText(map.getLongitude());
            color = map.getColor();
        } else {
            fillFromLastLocation();
        }
    }

    /** Puts the last known location into the latitude and longitude fields; false if none is known. */
    boolean fillFromLastLocation() {
        // lastLocation is a static shared with the rest of the app; null means no fix is known
        // yet.
        Location location = AppConfig.lastLocation;
        if (location == null)
            return false;
        // Coordinates are kept as text, for example latitude 48.8566 becomes "48.8566".
        latitudeEdit.setText(String.valueOf(location.getLatitude()));
        longitudeEdit.setText(String.valueOf(location.getLongitude()));
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.uMapCurrentLocation) {
            // The button overwrites any typed coordinates whenever a location is known, and shows
            // a toast otherwise.
            if (!fillFromLastLocation())
                Toast.makeText(this, R.string.map_location_unknown, Toast.LENGTH_SHORT).show();
        } else if (v.getId() == R.id.uMapSave) {
            saveMap();
        }
    }

    MapItem buildMap() {
        // An existing map is modified in place, so its lock state, PIN and recovery email survive.
        // Only a new map gets the unlocked defaults below.
        MapItem map = (taskHolder != null && taskHolder.getMap() != null) ? taskHolder.getMap() : new MapItem();
        if (taskHolder == null || taskHolder.getMap() == null) {
            map.setLocked(false);
            map.setLockState(AppConstants.lockDisableKey);
            map.setPinCode("");
            map.setRecoveryEmail("");
        }
        map.setTitle(titleEdit.getText().toString().trim());
        map.setDescription(addressEdit.getText().toString().trim());
        map.setLatitude(latitudeEdit.getText().toString().trim());
        map.setLongitude(longitudeEdit.getText().toString().trim());
        map.setColor(color);
        map.setStatus("1");
        map.setLastModified(NoteUtils.currentDateTimeString());
        return map;
    }

    /** Saves a new row or updates the opened one; a form left empty closes without saving. */
    public void saveMap() {
        // Trimming means a form holding only spaces counts as empty and closes without writing
        // anything.
        if (titleEdit.getText().toString().trim().length() == 0
                && addressEdit.getText().toString().trim().length() == 0
                && latitudeEdit.getText().toString().trim().length() == 0
                && longitudeEdit.getText().toString().trim().length() == 0) {
            exitEditor();
            return;
        }
        MapItem map = buildMap();
        JSONObject detail = new JSONObject();
        try {
            detail.put("Map", JsonSerializer.mapToJson(map));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MasterDao dao = new MasterDao(this);
        // The update path keeps the record's id, title and date. It changes only colour, type,
        // data and the action and sync markers, using "12" here against "11" for an insert.
        if (action.equalsIgnoreCase("EDIT_MAIN_LIST_TASK") && taskHolder != null) {
            NoteRecord record = taskHolder.getRecord();
            record.setColor(color);
            record.setType("Map");
            record.setActionType("12");
            record.setSyncStatus("false");
            record.setData(detail.toString());
            dao.updateStatusLogged(record);
        } else {
            NoteRecord record = new NoteRecord();
            record.setTitle("");
            record.setColor(color);
            record.setStatus("1");
            record.setType("Map");
            record.setDate(NoteUtils.currentDateTimeString());
            record.setTime("");
            record.setPositionId(0);
            record.setServerRowId("0");
            record.setDragableStatus("0");
            record.setUserID(AppConstants.defaultId);
            record.setRevisionId(prefs.getString(PrefKeys.revisionIdKey, "0"));
            record.setLastUpdatedUTCDate(NoteUtils.utcTimestamp());
            record.setActionType("11");
            record.setSyncStatus("false");
            record.setData(detail.toString());
            record.setReminderFlag(0);
            // The row id exists only after the insert, so it is copied into id and positionId and
            // written back in a second call. Example: insert returns 57, so id and positionId both
            // become 57.
            int rowId = (int) dao.insertTask(record);
            record.setId(rowId);
            record.setPositionId(rowId);
            dao.updateSyncAndPosition(record);
        }
        dao.reset();
        exitEditor();
    }

    void exitEditor() {
        // The transition override must come right after finish so that it applies to this closing.
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow leaves without saving.
        if (item.getItemId() == android.R.id.home) {
            exitEditor();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning to the editor is also reported.
        AnalyticsApplication.trackScreen(this, "MapActivity");
    }
}
