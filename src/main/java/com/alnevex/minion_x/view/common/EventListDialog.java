/*
 * Lists the key events of a .sor trace file and lets the user pick, delete, add or modify one by
 * rewriting the file's bytes. A tap on a row stores that row's location in km through
 * setEventClick and closes the screen. A long-press opens a context menu whose handlers follow one
 * pattern: readBytes loads the current file into the shared sor array, the handler edits that
 * array, saveSor or saveSorAdd writes the result to the "_mod.sor" file, and a preference flag is
 * set so later reads load that copy. A delete shifts later 46-byte event records up one slot, an
 * add inserts a record built by makeEventByte at the stored delete position, and a modify is a
 * delete followed by an add at the same position. Values for a new event come from preferences
 * loaded in initLayout or from the modify dialogs, and reach saveSorAdd through fields.
 */
package com.alnevex.minion_x.view.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnevex.minion_x.R;
import com.alnevex.minion_x.common.CommonUtil;
import com.alnevex.minion_x.common.Const;
import com.alnevex.minion_x.preference.PrefManager;
import com.alnevex.minion_x.sor.KeyEvents;
import com.alnevex.minion_x.sor.Sor;
import com.alnevex.minion_x.view.measurement.MeasureActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Locale;

/**
 * Activity that hosts the event table. Its fields carry the values of the event being added or
 * modified from the dialog callbacks to saveSorAdd, because those callbacks run after the menu
 * handler that opens them has returned.
 */
public class EventListDialog extends Activity {

    private static final String TAG = EventListDialog.class.getSimpleName();
    public static final String EXTRA_EVENT_LIST = "EXTRA_EVENT_LIST"; // 액티비티 간 extra로 전달되는 key

    private Context context; // Context
    private Button btnConfirm; // Confirm button
    public ArrayList<KeyEvents.EventItemReal> arrayList; // Event list parsed from "EXTRA_EVENT_LIST" extra
    private ListView fileListView; // List view of events
    private ListAdapter listAdapter; // List adapter of list view
    private PrefManager pref; // SharedPreference
    /**
     * tablePos is written both by getView, for the row being drawn, and by the row tap handler,
     * for the row tapped, so its value depends on which ran last.
     */
    public int realPos, tablePos;
    /**
     * Scratch copies of the row being drawn, written in getView and read there to choose the
     * technique label.
     */
    public float eventLoc, eventLoss, eventRefl;
    public float beforeGhostLoc,
            beforeGhostLoc1,
            beforeGhostLoc2,
            beforeGhostLoc3,
            beforeGhostLoc4,
            beforeGhostLoc5,
            beforeGhostLoc6,
            beforeGhostLoc7,
            beforeGhostLoc8,
            beforeGhostLoc9,
            beforeGhostLoc10;
    /**
     * Values of the event to insert. dist_Abar is a distance in km, since the modify dialog
     * divides metres by 1000. dB_Loss and dB_Ref are loss and reflectance in dB. dB_Abar and
     * dB_Bbar only serve to compute the default dB_Loss in initLayout.
     */
    private float dist_Abar, dB_Ref, dB_Abar, dB_Bbar, dB_Loss;
    /**
     * Cumulative losses for table rows 1 to 11, loaded once from preferences in initLayout and
     * shown by getView according to row number.
     */
    public float closs1, closs2, closs3, closs4, closs5, closs6, closs7, closs8, closs9, closs10, closs11;
    /**
     * typeEvent is the three-letter code (REF, LOS or END) that saveSorAdd passes to
     * makeEventByte. The str* fields hold the long-pressed row's texts with their units stripped,
     * used to prefill the modify dialogs.
     */
    String typeEvent, typeType, strEvent, strType, strDis, strLoss, strRefl;
    /**
     * Text of the last tapped row's location, m suffix included.
     */
    public String str;
    private ImageView addEvent;
    /**
     * 1-based row slot where saveSorAdd inserts; saveSorAdd rereads it from preferences before
     * each insert.
     */
    private int delPosition;
    /**
     * Bytes of the current trace file, filled by readBytes. deleteEvent and saveSorAdd change this
     * array in place, and saveSor writes it out as it stands.
     */
    private byte[] sor;
    /**
     * readBytes sets this to the same array as sor, not to a separate copy.
     */
    private byte[] tmp_sor;
    /**
     * Parsed form of the bytes last read. makePropagation takes the group index from it, so it
     * must be set by a successful readBytes before any record is built.
     */
    private Sor orgSor1;

    private MeasureActivity ma;

    private boolean flagCmt = false;

    Comparator<String> cmpAsc = new Comparator<String>() {
        @Override
        public int compare(String object1, String object2) {
            return object1.compareTo(object2);
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        // The layout must be set before initLayout and the list lookup below can find their views.
        setContentView(R.layout.activity_dialog_event);

        pref = new PrefManager(context);
        ma = new MeasureActivity();

        // Long-pressing a row of this list opens the menu built in onCreateContextMenu and handled
        // by onContextItemSelected.
        ListView evtMenu = (ListView) findViewById(R.id.eventListView);
        registerForContextMenu(evtMenu);

        // The list arrives serialized in the intent under the same key as EXTRA_EVENT_LIST. It is
        // null when the extra is absent, a case that initListView checks.
        arrayList = (ArrayList<KeyEvents.EventItemReal>) getIntent().getSerializableExtra("EXTRA_EVENT_LIST");

        // initLayout also loads the default values of a new event, so it has to run before any
        // menu action can use them.
        initLayout();
    }

    /**
     * Builds the long-press menu for a row from the context_menu resource; onContextItemSelected
     * acts on its modEvent, addEvent and delEvt items.
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.context_menu, menu);
    }

    /**
     * Runs the chosen menu action on the long-pressed row. Each action rereads the trace file,
     * edits its bytes, writes them to the _mod.sor file, sets the open-mod flag so later reads use
     * that copy, and closes the activity. Modify and add do this work inside dialog callbacks, so
     * for them the method returns true before the file has changed.
     */
    public boolean onContextItemSelected(MenuItem item) {

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // Converts the 0-based list position into the 1-based event number used by deleteEvent and
        // by the stored delete position; the third row gives 3.
        final int evPos = info.position + 1;

        switch (item.getItemId()) {

            // Modify collects a new type, location, loss and reflectance through four chained
            // dialogs, each opened from the OK button of the previous one. It then replaces the
            // event by deleting it and inserting the new record at the same slot.
            case R.id.modEvent:

                // Reads the row's current texts and drops the m and dB suffixes, so the dialogs
                // can open with the values the row displays.
                TextView textEventType = (TextView) info.targetView.findViewById(R.id.textEventType);
                strEvent = textEventType.getText().toString();

                TextView textEventTech = (TextView) info.targetView.findViewById(R.id.textEventTechnique);
                strType = textEventTech.getText().toString();

                TextView textEventLoc = (TextView) info.targetView.findViewById(R.id.textEventLoc);
                strDis = textEventLoc.getText().toString().replace("m", "");

                TextView textEventLoss = (TextView) info.targetView.findViewById(R.id.textEventLoss);
                strLoss = textEventLoss.getText().toString().replace("dB", "");

                TextView textEventRefl = (TextView) info.targetView.findViewById(R.id.textEventRefl);
                strRefl = textEventRefl.getText().toString().replace("dB", "");

                // The edited record goes back into the row that was long-pressed; saveSorAdd
                // takes its slot from the stored position.
                pref.setDelPos(evPos);

                AlertDialog.Builder dialog1 = new AlertDialog.Builder(EventListDialog.this);
                dialog1.setIcon(getResources().getDrawable(R.drawable.ic_menu_edit));
                // The list index picks the type: 0 for REF, 1 for LOS and 2 for END. The three
                // branches below differ only in that code and in their toast.
                dialog1.setTitle("Modify Event Type").setItems(R.array.pick_type_event, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            Toast.makeText(getApplicationContext(), "REF Event Type selected", Toast.LENGTH_SHORT).show();
                            typeEvent = "REF";

                            AlertDialog.Builder dlgAlert2 = new AlertDialog.Builder(EventListDialog.this);
                            dlgAlert2.setTitle("Modify Event Location(m)");
                            dlgAlert2.setMessage("Please edit location value in meters");

                            // Set an EditText view to get user input
                            final EditText input2 = new EditText(EventListDialog.this);
                            // Numeric keyboard with a decimal point. Negative values cannot be
                            // typed here, but a value shown with a minus sign is still prefilled.
                            input2.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                            dlgAlert2.setView(input2);

                            // Prefills the field with the displayed metres. A location shown with
                            // a decimal comma is still accepted, because inputValue reads a comma
                            // as a point.
                            input2.setText("" + strDis);

                            dlgAlert2.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // An empty or non-numeric entry ends the modification with a
                                    // toast, leaving the event as it was.
                                    Float change2 = inputValue(input2);
                                    if (change2 == null) {
                                        return;
                                    }
                                    // Converts metres to km for makeEventByte; for example, 1250
                                    // becomes 1.25.
                                    dist_Abar = change2 / 1000;

                                    Toast.makeText(getApplicationContext(), "Location value has changed", Toast.LENGTH_SHORT).show();

                                    // Only opened after a valid location, so the later dialogs
                                    // never run with an unread location.
                                    AlertDialog.Builder dlgAlert3 = new AlertDialog.Builder(EventListDialog.this);
                                    dlgAlert3.setTitle("Modify Event Loss(dB)");
                                    dlgAlert3.setMessage("Please edit loss value");

                                    // Set an EditText view to get user input
                                    final EditText input3 = new EditText(EventListDialog.this);
                                    input3.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                                    dlgAlert3.setView(input3);

                                    input3.setText("" + strLoss);

                                    dlgAlert3.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            Float change3 = inputValue(input3);
                                            if (change3 == null) {
                                                return;
                                            }
                                            // The loss is taken as typed and stored later in
                                            // thousandths of a dB by makeEventByte.
                                            dB_Loss = change3;

                                            Toast.makeText(getApplicationContext(), "Loss value has changed", Toast.LENGTH_SHORT).show();

                                            AlertDialog.Builder dlgAlert4 = new AlertDialog.Builder(EventListDialog.this);
                                            dlgAlert4.setTitle("Modify Event Reflection(dB)");
                                            dlgAlert4.setMessage("Please edit reflection value");

                                            // Set an EditText view to get user input
                                            final EditText input4 = new EditText(EventListDialog.this);
                                            input4.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                                            dlgAlert4.setView(input4);

                                            input4.setText("" + strRefl);

                                            dlgAlert4.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    Float change4 = inputValue(input4);
                                                    if (change4 == null) {
                                                        return;
                                                    }
                                                    // The reflectance is taken as typed for every type;
                                                    // unlike the add path, no preference value replaces
                                                    // it.
                                                    dB_Ref = change4;
                                                    Toast.makeText(getApplicationContext(), "Reflection value has changed", Toast.LENGTH_SHORT).show();

                                                    // First read: loads the current file, the original
                                                    // or the _mod copy according to the flag, into sor.
                                                    readBytes();

                                                    // Removes the event in place in sor. The returned
                                                    // array is the same one, so its return value is not
                                                    // needed.
                                                    deleteEvent(evPos, sor);
                                                    // Writes the table without the old event to the _mod
                                                    // file.
                                                    saveSor(Const.BASIC_PATH + pref.getSORFileName() + "_mod.sor");
                                                    // From here on the flag makes readBytes load the
                                                    // _mod copy.
                                                    pref.setOpenModFile(1);

                                                    // This second read must come after
                                                    // setOpenModFile(1), so that it loads the file just
                                                    // written, without the old event, and reparses
                                                    // orgSor1 from it.
                                                    readBytes();

                                                    // Inserts the new record at the row stored by
                                                    // setDelPos above, so it lands where the deleted
                                                    // event was.
                                                    saveSorAdd(Const.BASIC_PATH + pref.getSORFileName() + "_mod.sor");

                                                    // Stores the path of the file just written in
                                                    // preferences.
                                                    pref.setNewModSorName(Const.BASIC_PATH + pref.getSORFileName() + "_mod.sor");

                                                    finish();

                                                    Toast.makeText(getApplicationContext(), "Event No." + evPos + " has modified", Toast.LENGTH_LONG).show();
                                                }
                                            });

                                            dlgAlert4.create().show();
                                        }
                                    });

                                    dlgAlert3.create().show();
                                }
                            });

                            dlgAlert2.create().show();


                        } else if (which == 1) {
                            // Same dialog chain as the REF branch, but the record is inserted with
                            // type LOS.
                            Toast.makeText(getApplicationContext(), "LOSS Event Type selected", Toast.LENGTH_SHORT).show();
                            typeEvent = "LOS";

                            AlertDialog.Builder dlgAlert2 = new AlertDialog.Builder(EventListDialog.this);
                            dlgAlert2.setTitle("Modify Event Location(m)");
                            dlgAlert2.setMessage("Please edit location value in meters");

                            // Set an EditText view to get user input
                            final EditText input2 = new EditText(EventListDialog.this);
                            input2.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                            dlgAlert2.setView(input2);

                            input2.setText("" + strDis);

                            dlgAlert2.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    Float change2 = inputValue(input2);
                                    if (change2 == null) {
                                        return;
                                    }
                                    dist_Abar = change2 / 1000;

                                    Toast.makeText(getApplicationContext(), "Location value has changed", Toast.LENGTH_SHORT).show();

                                    AlertDialog.Builder dlgAlert3 = new AlertDialog.Builder(EventListDialog.this);
                                    dlgAlert3.setTitle("Modify Event Loss(dB)");
                                    dlgAlert3.setMessage("Please edit loss value");

                                    // Set an EditText view to get user input
                                    final EditText input3 = new EditText(EventListDialog.this);
                                    input3.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                                    dlgAlert3.setView(input3);

                                    input3.setText("" + strLoss);

                                    dlgAlert3.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            Float change3 = inputValue(input3);
                                            if (change3 == null) {
                                                return;
                                            }
                                            dB_Loss = change3;

                                            Toast.makeText(getApplicationContext(), "Loss value has changed", Toast.LENGTH_SHORT).show();

                                            AlertDialog.Builder dlgAlert4 = new AlertDialog.Builder(EventListDialog.this);
                                            dlgAlert4.setTitle("Modify Event Reflection(dB)");
                                            dlgAlert4.setMessage("Please edit reflection value");

                                            // Set an EditText view to get user input
                                            final EditText input4 = new EditText(EventListDialog.this);
                                            input4.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                                            dlgAlert4.setView(input4);

                                            input4.setText("" + strRefl);

                                            dlgAlert4.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    Float change4 = inputValue(input4);
                                                    if (change4 == null) {
                                                        return;
                                                    }
                                                    dB_Ref = change4;
                                                    Toast.makeText(getApplicationContext(), "Reflection value has changed", Toast.LENGTH_SHORT).show();

                                                    readBytes();

                                                    deleteEvent(evPos, sor);
                                                    saveSor(Const.BASIC_PATH + pref.getSORFileName() + "_mod.sor");
                                                    pref.setOpenModFile(1);

                                                    readBytes();

                                                    saveSorAdd(Const.BASIC_PATH + pref.getSORFileName() + "_mod.sor");

                                                    pref.setNewModSorName(Const.BASIC_PATH + pref.getSORFileName() + "_mod.sor");

                                                    finish();

                                                    Toast.makeText(getApplicationContext(), "Event No." + evPos + " has modified", Toast.LENGTH_LONG).show();
                                                }
                                            });

                                            dlgAlert4.create().show();
                                        }
                                    });

                                    dlgAlert3.create().show();
                                }
                            });

                            dlgAlert2.create().show();

                        } else if (which == 2) {
                            // Same dialog chain as the REF branch, but the record is inserted with
                            // type END.
                            Toast.makeText(getApplicationContext(), "END Event Type selected", Toast.LENGTH_SHORT).show();
                            typeEvent = "END";

                            AlertDialog.Builder dlgAlert2 = new AlertDialog.Builder(EventListDialog.this);
                            dlgAlert2.setTitle("Modify Event Location(m)");
                            dlgAlert2.setMessage("Please edit location value in meters");

                            // Set an EditText view to get user input
                            final EditText input2 = new EditText(EventListDialog.this);
                            input2.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                            dlgAlert2.setView(input2);

                            input2.setText("" + strDis);

                            dlgAlert2.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    Float change2 = inputValue(input2);
                                    if (change2 == null) {
                                        return;
                                    }
                                    dist_Abar = change2 / 1000;

                                    Toast.makeText(getApplicationContext(), "Location value has changed", Toast.LENGTH_SHORT).show();

                                    AlertDialog.Builder dlgAlert3 = new AlertDialog.Builder(EventListDialog.this);
                                    dlgAlert3.setTitle("Modify Event Loss(dB)");
                                    dlgAlert3.setMessage("Please edit loss value");

                                    // Set an EditText view to get user input
                                    final EditText input3 = new EditText(EventListDialog.this);
                                    input3.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                                    dlgAlert3.setView(input3);

                                    input3.setText("" + strLoss);

                                    dlgAlert3.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            Float change3 = inputValue(input3);
                                            if (change3 == null) {
                                                return;
                                            }
                                            dB_Loss = change3;

                                            Toast.makeText(getApplicationContext(), "Loss value has changed", Toast.LENGTH_SHORT).show();

                                            AlertDialog.Builder dlgAlert4 = new AlertDialog.Builder(EventListDialog.this);
                                            dlgAlert4.setTitle("Modify Event Reflection(dB)");
                                            dlgAlert4.setMessage("Please edit reflection value");

                                            // Set an EditText view to get user input
                                            final EditText input4 = new EditText(EventListDialog.this);
                                            input4.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                                            dlgAlert4.setView(input4);

                                            input4.setText("" + strRefl);

                                            dlgAlert4.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    Float change4 = inputValue(input4);
                                                    if (change4 == null) {
                                                        return;
                                                    }
                                                    dB_Ref = change4;
                                                    Toast.makeText(getApplicationContext(), "Reflection value has changed", Toast.LENGTH_SHORT).show();

                                                    readBytes();

                                                    deleteEvent(evPos, sor);
                                                    saveSor(Const.BASIC_PATH + pref.getSORFileName() + "_mod.sor");
                                                    pref.setOpenModFile(1);

                                                    readBytes();

                                                    saveSorAdd(Const.BASIC_PATH + pref.getSORFileName() + "_mod.sor");

                                                    pref.setNewModSorName(Const.BASIC_PATH + pref.getSORFileName() + "_mod.sor");

                                                    finish();

                                                    Toast.makeText(getApplicationContext(), "Event No." + evPos + " has modified", Toast.LENGTH_LONG).show();
                                                }
                                            });

                                            dlgAlert4.create().show();
                                        }
                                    });

                                    dlgAlert3.create().show();
                                }
                            });

                            dlgAlert2.create().show();
                        }
                    }
                });

                AlertDialog alert1 = dialog1.create();
                alert1.show();
                break;

            // Add inserts a new event built from the values initLayout loaded, the bar A location
            // and the A minus B loss, at the stored delete position. A confirmation dialog shows
            // those values first.
            case R.id.addEvent:

                // Only loads the field; saveSorAdd reads the stored position again before
                // inserting.
                delPosition = pref.getDelPos();

                AlertDialog.Builder dialog0 = new AlertDialog.Builder(EventListDialog.this);
                dialog0.setIcon(getResources().getDrawable(R.drawable.ic_menu_add));
                dialog0.setTitle("Pick an Event Type").setItems(R.array.pick_type_event, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {


                        if (which == 0) {
                            // A reflective event takes its reflectance from preferences instead of
                            // the 0 set in initLayout. The value stays in dB_Ref for any later
                            // action in this activity.
                            dB_Ref = pref.getRefdB();
                            AlertDialog.Builder dlgAlert = new AlertDialog.Builder(EventListDialog.this);
                            dlgAlert.setTitle("New Reflection Event");
                            // The location is shown in km, the unit held in dist_Abar.
                            dlgAlert.setMessage("LOCATION: " + dist_Abar + "Km\nLOSS: " + dB_Loss + "dB\nREFL: " + dB_Ref + "dB");

                            dlgAlert.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                    // Reads the current file and copies it unchanged to the _mod
                                    // file. The insert below therefore always works on the copy,
                                    // even when the original was the file open.
                                    readBytes();

                                    saveSor(Const.BASIC_PATH + pref.getSORFileName() + "_mod.sor");
                                    pref.setOpenModFile(1);

                                    // Save Event
                                    typeEvent = "REF";
                                    // Rereads from the _mod file now that the flag is set, giving
                                    // saveSorAdd and makePropagation fresh bytes.
                                    readBytes();

                                    saveSorAdd(Const.BASIC_PATH + pref.getSORFileName() + "_mod.sor");

                                    pref.setNewModSorName(Const.BASIC_PATH + pref.getSORFileName() + "_mod.sor");

                                    finish();
                                    Toast.makeText(getApplicationContext(), "Reflection Event was added", Toast.LENGTH_SHORT).show();
                                }
                            });
                            dlgAlert.create().show();

                        } else if (which == 1) {
                            // This branch leaves dB_Ref as it is: 0 from initLayout, unless a REF
                            // or END choice made earlier in this activity set it from preferences.
                            AlertDialog.Builder dlgAlert = new AlertDialog.Builder(EventListDialog.this);
                            dlgAlert.setTitle("New Loss Event");
                            dlgAlert.setMessage("LOCATION: " + dist_Abar + "Km\nLOSS: " + dB_Loss + "dB\nREFL: 0.00dB");

                            dlgAlert.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                    readBytes();

                                    saveSor(Const.BASIC_PATH + pref.getSORFileName() + "_mod.sor");
                                    pref.setOpenModFile(1);

                                    // Save Event
                                    typeEvent = "LOS";
                                    readBytes();

                                    saveSorAdd(Const.BASIC_PATH + pref.getSORFileName() + "_mod.sor");

                                    pref.setNewModSorName(Const.BASIC_PATH + pref.getSORFileName() + "_mod.sor");

                                    finish();
                                    Toast.makeText(getApplicationContext(), "Loss Event was added", Toast.LENGTH_SHORT).show();
                                }
                            });
                            dlgAlert.create().show();


                        } else if (which == 2) {
                            // Like REF, an end event takes its reflectance from preferences.
                            dB_Ref = pref.getRefdB();
                            AlertDialog.Builder dlgAlert = new AlertDialog.Builder(EventListDialog.this);
                            dlgAlert.setTitle("New End Event");
                            dlgAlert.setMessage("LOCATION: " + dist_Abar + "Km\nLOSS: " + dB_Loss + "dB\nREFL: " + dB_Ref + "dB");

                            dlgAlert.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                    readBytes();

                                    saveSor(Const.BASIC_PATH + pref.getSORFileName() + "_mod.sor");
                                    pref.setOpenModFile(1);

                                    // Save Event
                                    typeEvent = "END";
                                    readBytes();

                                    saveSorAdd(Const.BASIC_PATH + pref.getSORFileName() + "_mod.sor");

                                    pref.setNewModSorName(Const.BASIC_PATH + pref.getSORFileName() + "_mod.sor");

                                    finish();
                                    Toast.makeText(getApplicationContext(), "End Event was added", Toast.LENGTH_SHORT).show();
                                }
                            });
                            dlgAlert.create().show();
                        }
                    }

                });

                AlertDialog alert0 = dialog0.create();
                alert0.show();
                break;

            // Delete runs at once, unlike modify and add. It removes the event from sor, writes
            // the result to the _mod file and closes the activity.
            case R.id.delEvt:
                readBytes();
                deleteEvent(evPos, sor);

                // The written file keeps its byte length, because deleteEvent moves records inside
                // the array rather than shrinking it.
                saveSor(Const.BASIC_PATH + pref.getSORFileName() + "_mod.sor");
                pref.setNewModSorName(Const.BASIC_PATH + pref.getSORFileName() + "_mod.sor");

                // Set after the write, so the next readBytes, on this screen or on a later visit,
                // loads the edited copy.
                pref.setOpenModFile(1);

                Toast.makeText(context, "Event No." + evPos + " " + getResources().getString(R.string.event_del), Toast.LENGTH_LONG).show();
                finish();

                break;

            default:
                // Menu items not handled above get the default handling.
                return super.onContextItemSelected(item);
        }

        return true;
    }

    /**
     * Loads the whole current trace file into sor and parses it into orgSor1. The open-mod flag
     * chooses the file under Const.BASIC_PATH: 0 reads name.sor and any other value reads
     * name_mod.sor. If the file is missing or cannot be read, the stack trace is printed and sor
     * and orgSor1 keep their earlier values.
     */
    public void readBytes() {

        String newFile;

        if (pref.getOpenModFile() == 0) {
            newFile = Const.BASIC_PATH + pref.getSORFileName() + ".sor";
        } else {
            newFile = Const.BASIC_PATH + pref.getSORFileName() + "_mod.sor";
        }

        File file = new File(newFile);
        // The buffer is sized from the file length. A missing file has length 0, and the open
        // below then throws FileNotFoundException, which is caught.
        int size = (int) file.length();

        byte[] bytes = new byte[size];
        try {
            BufferedInputStream buf = new BufferedInputStream(new FileInputStream(newFile));
            buf.read(bytes, 0, bytes.length);
            buf.close();
            sor = bytes;
            // sor and tmp_sor end up pointing to the same array.
            tmp_sor = bytes;
            // The parse is redone on every read, so orgSor1 always matches the file last loaded.
            orgSor1 = new Sor(bytes);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    /**
     * The number in an edit field, with a decimal comma read as a point (the rows show the default
     * locale's format); null, after a toast, when the field holds no number.
     */
    private Float inputValue(EditText input) {
        try {
            return Float.valueOf(input.getText().toString().replace(",", "."));
        } catch (NumberFormatException e) {
            Toast.makeText(context, "Please check the input value.", Toast.LENGTH_SHORT).show();
            return null;
        }
    }

    /**
     * Initialize view and member field
     */
    private void initLayout() {


        // Cumulative losses for rows 1 to 11 are read only here, once, when the screen is built.
        closs1 = pref.getCumulateLoss1();
        closs2 = pref.getCumulateLoss2();
        closs3 = pref.getCumulateLoss3();
        closs4 = pref.getCumulateLoss4();
        closs5 = pref.getCumulateLoss5();
        closs6 = pref.getCumulateLoss6();
        closs7 = pref.getCumulateLoss7();
        closs8 = pref.getCumulateLoss8();
        closs9 = pref.getCumulateLoss9();
        closs10 = pref.getCumulateLoss10();
        closs11 = pref.getCumulateLoss11();

        // The default location of a new event, in km, comes from preferences.
        dist_Abar = pref.getDistAbar();
        // Rounds to 3 decimals through a string, formatted with a decimal point whatever the
        // default locale, so that parseFloat reads it back.
        dist_Abar = Float.parseFloat(String.format(Locale.US, "%.3f", dist_Abar));

        dB_Abar = pref.getAbardB();
        // Same 3-decimal rounding for the A and B levels; for example, 5.12349 becomes 5.123.
        dB_Abar = Float.parseFloat(String.format(Locale.US, "%.3f", dB_Abar));

        dB_Bbar = pref.getBbardB();
        dB_Bbar = Float.parseFloat(String.format(Locale.US, "%.3f", dB_Bbar));

        // The default loss is the A level minus the B level; for example, 5.123 minus 4.800 gives
        // 0.323 dB. The reflectance defaults to 0, and the add path replaces it with the
        // preference value for REF and END.
        dB_Loss = dB_Abar - dB_Bbar;
        dB_Ref = 0.00f;


        addEvent = (ImageView) findViewById(R.id.addEvent);
        addEvent.setOnClickListener(viewClickListener);

        fileListView = (ListView) findViewById(R.id.eventListView);
        btnConfirm = (Button) findViewById(R.id.btnConfirm);

        // Confirm stores 0 as the clicked-event location and closes, whereas a row tap stores that
        // row's location.
        btnConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                pref.setEventClick(0);
                finish();

            }
        });

        // Needs fileListView, found above, to be set first.
        initListView();


    }

    /**
     * Binds the event list to the list view and installs the tap handler. With no list passed in,
     * only a toast is shown and the list stays empty.
     */
    private void initListView() {

        if (arrayList != null) {

            // The adapter shows arrayList itself, so the rows follow that list.
            listAdapter = new ListAdapter(this, R.layout.event_list_item, arrayList);
            fileListView.setAdapter(listAdapter);
            fileListView.setOnItemClickListener(listEvent);

        } else {

            Toast.makeText(context, "파일이 존재하지 않습니다.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A tap on a row stores the row's location in km as the clicked event through setEventClick,
     * then closes the screen. The location is parsed back from the text getView wrote, not taken
     * from the list item.
     */
    public AdapterView.OnItemClickListener listEvent = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The 1-based tapped row; getView also writes this field.
            tablePos = position + 1;

            TextView temp = (TextView) view.findViewById(R.id.textEventLoc);
            str = temp.getText().toString();

            // Strips the m unit and turns a decimal comma into a point, so that parseDouble
            // accepts text formatted in the default locale.
            String strNum = str.replace("m", "").replace(",", ".");
            // The row shows metres in the default locale's format (a decimal comma is read as a
            // point above), and this converts it to km, for example "1250.00m" becomes 1.25.
            double diskm = Double.parseDouble(strNum) / 1000;
            float event = (float) diskm;

            // The value is kept as a float; the double from the division is narrowed above.
            pref.setEventClick(event);
            finish();
        }
    };

    View.OnClickListener viewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }

    };

    /**
     * Build bytes for making event
     *
     * @param dist    : event distance in km
     * @param loss    : event loss
     * @param reflect : event reflectance
     * @param comment : event type code (REF, LOS, END)
     * @return byte array data for event
     */

    private byte[] makeEventByte(double dist, float loss, float reflect, String comment) {
        // Builds a 46-byte record. Bytes 0-1 are zero, 2-5 the propagation time, 6-7 zero, 8-9 the
        // loss, 10-13 the reflectance, 14-19 a six-character code, 20-21 the letters LS, 22-41
        // five copies of the propagation time, 42-44 the first three letters of the comment, and
        // 45 zero. The size must match the 46 that deleteEvent and saveSorAdd step by.
        byte[] eventByte = new byte[46];
        eventByte[0] = (byte) 0x00;
        eventByte[1] = (byte) 0x00;

        // Propagation time of the distance in 100 ps units, as a 4-byte array (see
        // makePropagation); the same bytes are reused for the five copies below.
        byte[] modPropa = makePropagation(dist);
        for (int i = 0; i < 4; i++) {
            eventByte[i + 2] = modPropa[i];
        }

        eventByte[6] = (byte) 0x00;
        eventByte[7] = (byte) 0x00;

        // Loss in thousandths of a dB, truncated toward zero; for example, 0.5 dB gives 500. Only
        // the first two bytes of the 4-byte array from intToByteArrayLittle are kept.
        int tmp = (int) (loss * 1000.0);
        byte[] tmp_db = CommonUtil.intToByteArrayLittle(tmp);
        eventByte[8] = tmp_db[0];
        eventByte[9] = tmp_db[1];

        // Reflectance in thousandths of a dB, kept as all four bytes; for example, -45.0 dB gives
        // -45000.
        tmp_db = CommonUtil.intToByteArrayLittle((int) (reflect * 1000.0));

        for (int i = 0; i < 4; i++) {
            eventByte[i + 10] = tmp_db[i];
        }

        // Chooses the six-character code from the comment. getView labels event types containing
        // 1F as Refl and those containing 0F as Non-Ref. Any comment other than the three known
        // ones gets the fallback code.
        String cmt_tmp = "";

        if ("REF".equals(comment)) {
            cmt_tmp = "1F9999";
        } else if ("END".contentEquals(comment)) {
            cmt_tmp = "1E9999";
        } else if ("LOS".contentEquals(comment)) {
            cmt_tmp = "0F9999";
        } else {
            cmt_tmp = "nx9999";
        }
        char[] carr_tmp = cmt_tmp.toCharArray();

        for (int i = 0; i < 6; i++) {
            eventByte[i + 14] = (byte) carr_tmp[i];
        }
        // Two fixed letters stored between the code and the time copies.
        eventByte[20] = (byte) 'L';
        eventByte[21] = (byte) 'S';

        // Five 4-byte marker locations (bytes 22..41)
        for (int i = 0; i < 5; i++) {
            // Copy i fills bytes 22+4i to 25+4i; for example, the third copy (i = 2) fills bytes
            // 30 to 33.
            for (int j = 0; j < 4; j++) {
                eventByte[i * 4 + 22 + j] = modPropa[j];
            }
        }

        // The comment must have at least three characters, and only the first three are stored.
        char[] carr_tmp1 = comment.toCharArray();

        for (int i = 0; i < 3; i++) {
            eventByte[i + 42] = (byte) carr_tmp1[i];
        }

        eventByte[45] = (byte) 0x00;

        return eventByte;
    }

    private byte[] makePropagation(double dist) {
        // Converts km to picoseconds using the group index from orgSor1, so readBytes must have
        // succeeded first, then divides to get 100 ps units. For example, a result of 12,345,678
        // ps gives 123456.78, which rounds to 123457.
        double propaD = CommonUtil.distance_kmToTime_ps(dist, orgSor1.getFixedParams().getGI_groupIndex()) / 100.0;

        int propagationTime = (int) Math.round(propaD);
        return CommonUtil.intToByteArrayLittle(propagationTime);
    }

    /**
     * Delete event of .sor file
     *
     * @param eventNo :  Nth event
     * @param target  : target sor bytes
     * @return return bytes of sor file after deleting event
     */
    public byte[] deleteEvent(int eventNo, byte[] target) {
        // Works on and returns the same array, so the caller's sor is changed directly.
        byte[] tmp = target;
        int start = 0;

        // Keeps the last place in the whole array where the name Events occurs, so a later match
        // wins over one near the start of the file.
        for (int i = 0; i < tmp.length - 5; i++) {
            if (tmp[i] == 'E' && tmp[i + 1] == 'v' && tmp[i + 2] == 'e' && tmp[i + 3] == 'n' && tmp[i + 4] == 't' && tmp[i + 5] == 's') {
                start = i + 7; // 'Events' + 0x00, pointer to EventCount(2Byte)
            }
        }

        // Reads only the low byte of the 2-byte count, as a signed byte, and decrements only that
        // byte.
        int eventCount = tmp[start];
        tmp[start]--;
        start += 2; // Pointer to first event start;

        // Last event: its 46 bytes are zeroed in place. For example, with 4 events and eventNo 4,
        // the bytes from start+138 to start+183 become 0.
        if (eventCount == eventNo) // if target is last event
        {
            for (int i = 0; i < 46; i++) {
                tmp[((eventNo - 1) * 46) + start + i] = 0;
            }
            return tmp;
        }

        // Otherwise each later record moves up one slot. For example, with 5 events and eventNo 2,
        // 138 bytes from start+92 are copied to start+46, so records 3 to 5 become records 2 to 4.
        // The array keeps its length.
        for (int i = 0; i < (eventCount - eventNo) * 46; i++) {
            tmp[((eventNo - 1) * 46) + start + i] = tmp[eventNo * 46 + start + i];
        }

        return tmp;
    }


    /**
     * Writes sor byte by byte to the given path, replacing any file already there; errors are only
     * printed.
     */
    private void saveSor(String sorpath) {
        byte[] copyBytes = sor;

        try {
            BufferedOutputStream fw = new BufferedOutputStream(new FileOutputStream(sorpath, false));

            for (int i = 0; i < copyBytes.length; i++) {
                fw.write(copyBytes[i]);
            }

            fw.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Inserts a new 46-byte record, built from dist_Abar, dB_Loss, dB_Ref and typeEvent, and
     * writes the enlarged bytes to the given path. Before copying, it raises the table size by 46
     * and the event count by 1 in sor itself, so sor gets the new header values but keeps its old
     * length. These fields and orgSor1 must already be set, which readBytes and the dialogs do
     * first.
     */
    private void saveSorAdd(String sorpath) {

        delPosition = pref.getDelPos();
        byte[] copyBytes = sor;

        int start = 0;

        // Looks for the name Events within the first 100 bytes, at the entry that holds the
        // table's block size. The last match in that range wins, and start points 9 bytes past the
        // name.
        for (int i = 0; i < 100; i++) {
            if (copyBytes[i] == 'E' && copyBytes[i + 1] == 'v' && copyBytes[i + 2] == 'e' && copyBytes[i + 3] == 'n' && copyBytes[i + 4] == 't' && copyBytes[i + 5] == 's') {
                start = i + 9; // skip 'Events' + 3 bytes to the block size
            }
        }

        // event table size
        int blockSize = CommonUtil.convertByteArrayToInt(CommonUtil.subBytes(copyBytes, start, start + 4));

        // The new block size is the old one plus one record; for example, 500 becomes 546. It is
        // written over the old four bytes.
        byte[] sizeByte = CommonUtil.intToByteArrayLittle(blockSize + 46);

        // Event Table Size
        for (int i = 0; i < 4; i++) {
            copyBytes[start + i] = sizeByte[i];
        }

        // Looks for the name again at offsets 280 to 299, where the event table itself is expected
        // to begin. start moves to the 2-byte count that follows the name and its 0x00.
        for (int i = 280; i < 300; i++) {
            if (copyBytes[i] == 'E' && copyBytes[i + 1] == 'v' && copyBytes[i + 2] == 'e' && copyBytes[i + 3] == 'n' && copyBytes[i + 4] == 't' && copyBytes[i + 5] == 's') {
                start = i + 7; // 'Events' + 0x00, pointer to EventCount(2Byte)
            }
        }

        // Increments only the low byte of the count.
        copyBytes[start]++;
        start += 2; // Start position of the first event.

        // The insert slot comes from the stored delete position, which is 1-based; the Event
        // buttons of MeasureActivity and AnalysisActivity set it from bar A, and a modification
        // sets it to the edited row.
        int addpos = ((delPosition - 1) * 46) + start;

        // The new array is one record longer: the bytes before addpos, then the record, then the
        // rest shifted by 46. For example, with start at 300 and delPosition 3, addpos is 392, the
        // record fills bytes 392 to 437, and the old byte 392 moves to 438.
        byte[] tmpByte = new byte[copyBytes.length + 46];

        // delPosition must lie between 1 and one past the last record, so that addpos stays inside
        // the table and the copies stay in bounds.
        System.arraycopy(copyBytes, 0, tmpByte, 0, addpos);

        // The record uses the current fields, so the dialogs and initLayout must have set them
        // before this call.
        byte[] newEvent = makeEventByte(dist_Abar, dB_Loss, dB_Ref, typeEvent);

        System.arraycopy(newEvent, 0, tmpByte, addpos, newEvent.length);

        // Copies everything from addpos to the end of the old bytes, including any blocks after
        // the event table.
        System.arraycopy(copyBytes, addpos, tmpByte, addpos + 46, copyBytes.length - addpos);


        // Only the file receives the inserted record; sor itself is not replaced by tmpByte.
        try {
            BufferedOutputStream fw = new BufferedOutputStream(new FileOutputStream(sorpath, false));

            for (int i = 0; i < tmpByte.length; i++) {
                fw.write(tmpByte[i]);
            }

            fw.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lifecycle Method
     *
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Lifecycle Method
     *
     */
    public void finish() {

        super.finish();
    }

    /**
     * Custom ListAdapter
     */
    class ListAdapter extends BaseAdapter {

        /**
         * The list the adapter was given; the count and the items follow it directly.
         */
        ArrayList<KeyEvents.EventItemReal> eventList = null;
        int itemLayout;
        Context ctx;

        public ListAdapter(Context ctx, int itemLayout, ArrayList<KeyEvents.EventItemReal> eventList) {
            this.ctx = ctx;
            this.itemLayout = itemLayout;
            this.eventList = eventList;
        }

        @Override
        public int getCount() {
            return eventList.size();
        }

        @Override
        public Object getItem(int position) {
            return eventList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Fills one row. Because rows are recycled, every label is set on each call, except the
         * cumulative loss for rows past the eleventh.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) ctx.getSystemService
                        (Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(itemLayout, parent, false);
            }

            // Sets the shared 1-based row number, used below for the cumulative loss and the
            // number label.
            tablePos = position + 1;

            KeyEvents.EventItemReal eventItemReal = eventList.get(position);

            /**
             * Event Type ref, non-ref, end
             */

            TextView textEventType = (TextView) convertView.findViewById(R.id.textEventType);
            // Labels the type from its code, 1F as Refl and 0F as Non-Ref; the setText after this
            // block then replaces the label with the event comment.
            if (eventItemReal.getEventType().contains("1F")) {
                textEventType.setText("Refl");
            } else if (eventItemReal.getEventType().contains("0F")) {
                textEventType.setText("Non-Ref");
            } else {
                textEventType.setText(eventItemReal.getEventType());
            }
            textEventType.setText(eventItemReal.getEventCmt());

            eventLoc = eventItemReal.getEventLocationKm();
            eventLoss = eventItemReal.getEventLoss();
            eventRefl = eventItemReal.getEventReflect();

            // The comment decides the technique label below, so it must not be null.
            String event = eventItemReal.getEventCmt();

            // For events other than END, the loss picks a split ratio: [3,5) gives 1:2, [5,9) 1:4,
            // [9,13) 1:8, [13,16) 1:16 and [16,20) 1:32, so 6.2 dB gives SPLIT1:4. Outside those
            // ranges, a REF with a loss up to 0.70 dB is CON and a LOS with a loss up to 0.30 dB
            // and 0 reflectance is SPLICE. Anything else gets an empty label, which also clears a
            // recycled view.
            if (!event.equals("END") && eventLoss >= 3 && eventLoss < 5) {
                TextView textEventTech = (TextView) convertView.findViewById(R.id.textEventTechnique);
                textEventTech.setText("SPLIT1:2");
            } else if (!event.equals("END") && eventLoss >= 5 && eventLoss < 9) {
                TextView textEventTech = (TextView) convertView.findViewById(R.id.textEventTechnique);
                textEventTech.setText("SPLIT1:4");
            } else if (!event.equals("END") && eventLoss >= 9 && eventLoss < 13) {
                TextView textEventTech = (TextView) convertView.findViewById(R.id.textEventTechnique);
                textEventTech.setText("SPLIT1:8");
            } else if (!event.equals("END") && eventLoss >= 13 && eventLoss < 16) {
                TextView textEventTech = (TextView) convertView.findViewById(R.id.textEventTechnique);
                textEventTech.setText("SPLIT1:16");
            } else if (!event.equals("END") && eventLoss >= 16 && eventLoss < 20) {
                TextView textEventTech = (TextView) convertView.findViewById(R.id.textEventTechnique);
                textEventTech.setText("SPLIT1:32");
            } else if (event.equals("REF") && eventLoss <= 0.70) {
                TextView textEventTech = (TextView) convertView.findViewById(R.id.textEventTechnique);
                textEventTech.setText("CON");
            } else if (event.equals("LOS") && eventLoss <= 0.30 && eventRefl == 0.00) {
                TextView textEventTech = (TextView) convertView.findViewById(R.id.textEventTechnique);
                textEventTech.setText("SPLICE");
            } else {
                TextView textEventTech = (TextView) convertView.findViewById(R.id.textEventTechnique);
                textEventTech.setText("");
            }


            /**
             * Location
             */
            TextView textEventLoc = (TextView) convertView.findViewById(R.id.textEventLoc);
            // Location in metres with two decimals in the default locale; for example, 1.25 km
            // becomes 1250.00m. listEvent and the modify dialog parse this text back, which is why
            // they accept a decimal comma.
            textEventLoc.setText(String.format("%.2f", (eventItemReal.getEventLocationKm() * 1000)) + "m");

            /**
             * Loss dB
             */
            TextView textEventLoss = (TextView) convertView.findViewById(R.id.textEventLoss);
            // Loss with three decimals and a dB suffix, which modEvent strips before prefilling
            // its dialog.
            textEventLoss.setText(String.format("%.3f", eventItemReal.getEventLoss()) + "dB");

            /**
             * Reflection dB
             */
            TextView textEventRefl = (TextView) convertView.findViewById(R.id.textEventRefl);
            // Reflectance with two decimals and a dB suffix, also stripped by modEvent.
            textEventRefl.setText(String.format("%.2f", eventItemReal.getEventReflect()) + "dB");

            /**
             * Cumulate Loss
             */
            if (tablePos == 1) {
                // Row n shows closs n from preferences; for example, the third row shows closs3.
                // Rows after the eleventh get no value here.
                TextView textEventCumulate = (TextView) convertView.findViewById(R.id.textEventCumulate);
                textEventCumulate.setText(String.format("%.2f", closs1) + "dB");
            } else if (tablePos == 2) {
                TextView textEventCumulate = (TextView) convertView.findViewById(R.id.textEventCumulate);
                textEventCumulate.setText(String.format("%.2f", closs2) + "dB");
            } else if (tablePos == 3) {
                TextView textEventCumulate = (TextView) convertView.findViewById(R.id.textEventCumulate);
                textEventCumulate.setText(String.format("%.2f", closs3) + "dB");
            } else if (tablePos == 4) {
                TextView textEventCumulate = (TextView) convertView.findViewById(R.id.textEventCumulate);
                textEventCumulate.setText(String.format("%.2f", closs4) + "dB");
            } else if (tablePos == 5) {
                TextView textEventCumulate = (TextView) convertView.findViewById(R.id.textEventCumulate);
                textEventCumulate.setText(String.format("%.2f", closs5) + "dB");
            } else if (tablePos == 6) {
                TextView textEventCumulate = (TextView) convertView.findViewById(R.id.textEventCumulate);
                textEventCumulate.setText(String.format("%.2f", closs6) + "dB");
            } else if (tablePos == 7) {
                TextView textEventCumulate = (TextView) convertView.findViewById(R.id.textEventCumulate);
                textEventCumulate.setText(String.format("%.2f", closs7) + "dB");
            } else if (tablePos == 8) {
                TextView textEventCumulate = (TextView) convertView.findViewById(R.id.textEventCumulate);
                textEventCumulate.setText(String.format("%.2f", closs8) + "dB");
            } else if (tablePos == 9) {
                TextView textEventCumulate = (TextView) convertView.findViewById(R.id.textEventCumulate);
                textEventCumulate.setText(String.format("%.2f", closs9) + "dB");
            } else if (tablePos == 10) {
                TextView textEventCumulate = (TextView) convertView.findViewById(R.id.textEventCumulate);
                textEventCumulate.setText(String.format("%.2f", closs10) + "dB");
            } else if (tablePos == 11) {
                TextView textEventCumulate = (TextView) convertView.findViewById(R.id.textEventCumulate);
                textEventCumulate.setText(String.format("%.2f", closs11) + "dB");

            }

            /**
             * Event Number
             */

            TextView textEventNo = (TextView) convertView.findViewById(R.id.textEventNo);
            // Number label such as "3. " for the third row.
            textEventNo.setText(tablePos + ". ");

            // The last row is labelled END with an empty technique, whatever its comment says.
            if (tablePos == eventList.size()) {
                textEventType.setText("END");
                TextView textEventTech = (TextView) convertView.findViewById(R.id.textEventTechnique);
                textEventTech.setText("");
            }

            return convertView;
        }
    }

}
