/*
 * Activity that gives a final name to a measurement already written to the temporary SOR file.
 * initLayout builds a suggested name from the current time and the measurement preferences, and
 * puts it in both the label and the edit field. Confirm refuses a name whose .sor file already
 * exists. Otherwise it renames the PDF and XLS exports when those preferences are on, and finally
 * renames the temporary SOR file, storing the new name as SORFileName on success.
 */
package com.alnevex.minion_x.view.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alnevex.minion_x.R;
import com.alnevex.minion_x.common.CommonUtil;
import com.alnevex.minion_x.common.Const;
import com.alnevex.minion_x.preference.PrefManager;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * SaveDialog
 * 기능: 파일저장
 */

@SuppressWarnings("deprecation")
public class SaveDialog extends Activity implements View.OnClickListener {

    private static final String TAG = "SaveDialog";

    public static final String EXTRA_SOR_FILE = "EXTRA_SOR_FILE";
    public static final String EXTRA_EVENT_LIST = "EXTRA_EVENT_LIST";
    private static final String TEMP_FILE = Const.BASIC_PATH + "temp_sor";

    private Context context;
    private PrefManager pref;

    private Button btnCancel, btnConfirm;
    private TextView textSaveFileName ;
    private EditText editFileName;

    /**
     * sdFormat produces the name prefix in the pattern yyMMdd_HHmmss.
     */
    DateFormat sdFormat = new SimpleDateFormat("yyMMdd_HHmmss");
    DateFormat sdFormat1 = new SimpleDateFormat("yyyy/MM/dd");
    DateFormat sdFormat2 = new SimpleDateFormat("HH:mm:ss");
    /**
     * nowDate is taken when the activity object is created, so the suggested name carries that
     * moment, not the moment Confirm is pressed.
     */
    Date nowDate = new Date();

    private String sor,datetime,date,time,automeas,justmeas,filename1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_dialog_save);
        // pref must be set before initLayout, which reads the wavelength, pulse width and distance
        // preferences from it.
        pref = new PrefManager(context.getApplicationContext());


        initLayout();
    }

    private void initLayout() {

        editFileName = (EditText)findViewById(R.id.editFileName);
        textSaveFileName = (TextView)findViewById(R.id.textSaveFileName);

        textSaveFileName.setOnClickListener(this);//자동이름지정 TextView 누를떄

        btnConfirm = (Button)findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(this);

        btnCancel = (Button)findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);

        //자동이름지정 TextView 에 글씨 넣기
        datetime = sdFormat.format(nowDate);
        date = sdFormat1.format(nowDate);
        time = sdFormat2.format(nowDate);


        // For example, with a pulse width of 100 and an auto distance of 40, automeas is an
        // underscore, then the wavelength string, then "_100ns_Auto-40km".
        automeas = "_" + pref.getWavelenString() + "_" + pref.getRealPulseWidth() + "ns_" + "Auto-" + pref.getAutoKm() + "km" ;
        justmeas = "_" + pref.getWavelenString() + "_" + pref.getRealPulseWidth() + "ns_" + pref.getDistanceSpanEx() + "km";
        //분파 비교해서 다르게 저장해야 함.
        if(pref.getDistanceSpanEx() == 0){
            filename1 = datetime + automeas;
        }else {
            filename1 = datetime + justmeas;
        }


        textSaveFileName.setText(filename1);
        editFileName.getText();
        editFileName.setText(filename1);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void finish() {
        super.finish();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnConfirm:
                // An empty field falls back to the suggested name, so a save never uses the bare
                // folder path as its name.
                if(CommonUtil.isNull(editFileName.getText().toString())){
                    editFileName.getText();
                    editFileName.setText(filename1);
                }
                sor = editFileName.getText().toString();
                // sor is used unchanged as the base name in all three folders, so the SOR, PDF and
                // XLS files end up with matching names.
                String filename = Const.BASIC_PATH + sor;
                // The source is temp_sor.sor in Const.BASIC_PATH, the same folder as the target,
                // so renameTo only moves the file within one directory.
                File fromFile = new File(Const.BASIC_PATH + "temp_sor" + ".sor");
                File toFile = new File(filename + ".sor");
                // A name already in use is refused like a failed save, so the earlier measurement
                // and its PDF and XLS are not replaced.
                if (toFile.exists()) {
                    Toast.makeText(context, getResources().getString(R.string.file_failed), Toast.LENGTH_SHORT).show();
                    break;
                }

                //common pdf xls
                if(pref.getSavePDF()) {
                    String fpdf = Const.BASIC_PATH_PDF + sor;
                    // The PDF and XLS exports were written under the preference SORFileName, so
                    // they are looked up by that name.
                    File fromFilepdf = new File(Const.BASIC_PATH_PDF + pref.getSORFileName() + ".pdf");
                    File toFilepdf = new File(fpdf + ".pdf");
                    // finish() here only schedules the close; the method keeps running, so the XLS
                    // and SOR renames below still happen. A failed PDF rename shows no message.
                    boolean renamePDF = fromFilepdf.renameTo(toFilepdf);
                    if(renamePDF){
                        finish();
                    }
                }
                if(pref.getSaveXLS()) {
                    String fxls = Const.BASIC_PATH_XLS + sor;
                    File fromFilexls = new File(Const.BASIC_PATH_XLS + pref.getSORFileName() + ".xls");
                    File toFilexls = new File(fxls + ".xls");
                    boolean renameXLS = fromFilexls.renameTo(toFilexls);
                    if(renameXLS){
                        finish();
                    }
                }
                if (fromFile.renameTo(toFile)) {
                    // SORFileName changes only after the SOR rename succeeds, and the PDF and XLS
                    // lookups of the next save read this new name.
                    pref.setSORFileName(sor);
                    Toast.makeText(context, getResources().getString(R.string.file_saved), Toast.LENGTH_SHORT).show();
                    finish();
                }else {
                    // On failure the dialog stays open so another name can be tried, but any PDF
                    // or XLS rename already done is not reversed.
                    Toast.makeText(context, getResources().getString(R.string.file_failed), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btnCancel:
                finish();
                break;
            // Tapping the suggested name does nothing, since the suggestion is already in the edit
            // field.
            case R.id.textSaveFileName: //자동이름 저장관련 버튼
                break;

        }
    }
}
