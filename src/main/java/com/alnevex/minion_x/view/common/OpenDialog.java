/*
 * Activity that lists stored files from four fixed folders and lets the user return one to the
 * caller, open it or share it. initLayout reads all four folder lists once, and the four tab
 * images set flag to 0..3 so that initListView shows the matching list through a new ListAdapter.
 * Clicking a row either reloads arrayList with a folder's contents or records the row as mFileItem
 * and shows its name in textOpenFileName. Confirm then branches on mFileItem's type code: types 6
 * and 12 go back to the caller as extras with RESULT_OK, while types 10, 11 and 13 are opened in
 * another app through a FileProvider content URI and a chooser. Share uses the same kind of URI
 * and chooser for types 6, 10, 11 and 13.
 */
package com.alnevex.minion_x.view.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.alnevex.minion_x.R;
import com.alnevex.minion_x.common.CommonUtil;
import com.alnevex.minion_x.common.Const;
import com.alnevex.minion_x.preference.PrefManager;

import java.io.File;
import java.util.ArrayList;
import java.util.zip.ZipOutputStream;

/**
 * OpenDialog
 * 기능: 저장된 파일 열기
 */

@SuppressWarnings("deprecation")
public class OpenDialog extends Activity implements View.OnClickListener {

    private static final String TAG = "SaveDialog";
    static final int BUFFER = 2048;

    /**
     * Result extra keys set by Confirm: EXTRA_FILE_NAME carries basicPath joined to the item name,
     * EXTRA_FILE_NAME1 the bare name, and EXTRA_FILE_TYPE the item's integer type code.
     */
    public static final String EXTRA_FILE_NAME = "EXTRA_FILE_NAME";
    public static final String EXTRA_FILE_NAME1 = "EXTRA_FILE_NAME1";

    public static final String EXTRA_FILE_TYPE = "EXTRA_FILE_TYPE";

    private Context context;
    private PrefManager pref;

    View previouslySelectedItem = null;

    private Button btnCancel, btnConfirm, btnShare;
    private TextView textDirectoryName, textOpenFileName;

    /**
     * One list per folder: arrayList for Const.BASIC_PATH (also replaced when a folder row is
     * opened), and arrayListPDF, arrayListXLS and arrayListJPG for the PDF, XLS and JPG folders;
     * the tab images switch between them without reading the folders again.
     */
    private ArrayList<FileItem> arrayList, arrayListPDF, arrayListXLS, arrayListJPG;
    private ListAdapter listAdapter;
    private ListView fileListView;
    private ImageView openSorList,openPdfList,openXlsList,openJpgList;

    /**
     * The row last picked as a file; it is null until a file row is clicked and is set back to
     * null whenever a folder row is opened, always together with textOpenFileName.
     */
    private FileItem mFileItem;

    private String basicPath,basicPathPdf,basicPathXls,basicPathJpg ;
    /**
     * Selects the list initListView shows: 0 top folder, 1 PDF, 2 XLS, 3 JPG; it starts at 0 and
     * only the tab images in onClick change it.
     */
    private int flag = 0;

    byte[] data;
    ZipOutputStream out;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for the Toasts and for launching the choosers from onClick.
        context = this;
        setContentView(R.layout.activity_dialog_open);

        initLayout();
    }


    /**
     * Loads every folder list before looking up views; initListView must run after fileListView is
     * found, because it sets the adapter on that view.
     */
    private void initLayout() {
        basicPath = Const.BASIC_PATH;
        basicPathPdf = Const.BASIC_PATH_PDF;
        basicPathXls = Const.BASIC_PATH_XLS;
        basicPathJpg = Const.BASIC_PATH_JPG;

        // The first two arguments are the same path here, so each list starts at its folder's top
        // level; the folder click later passes basicPath as the first argument and a subfolder
        // path as the second.
        arrayList = FileItem.getFileList(basicPath, basicPath, 2);
        arrayListPDF = FileItem.getFileList(basicPathPdf, basicPathPdf, 2);
        arrayListXLS = FileItem.getFileList(basicPathXls, basicPathXls, 2);
        arrayListJPG = FileItem.getFileList(basicPathJpg, basicPathJpg, 2);

        textDirectoryName = (TextView)findViewById(R.id.textDirectoryName);
        textOpenFileName = (TextView)findViewById(R.id.textOpenFileName);

        fileListView = (ListView)findViewById(R.id.fileListView);

        openSorList = (ImageView)findViewById(R.id.openSorList);
        openSorList.setOnClickListener(this);

        openPdfList = (ImageView)findViewById(R.id.openPdfList);
        openPdfList.setOnClickListener(this);

        openXlsList = (ImageView)findViewById(R.id.openXlsList);
        openXlsList.setOnClickListener(this);

        openJpgList = (ImageView)findViewById(R.id.openJpgList);
        openJpgList.setOnClickListener(this);

        // The header starts with the top folder's name because flag starts at 0.
        textDirectoryName.setText(FileItem.getDirectoryName(basicPath));

        initListView();

        btnConfirm = (Button)findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(this);
        btnShare = (Button)findViewById(R.id.btnShare);
        btnShare.setOnClickListener(this);
        btnCancel = (Button)findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);
    }


    /**
     * Builds a fresh ListAdapter for the list chosen by flag and sets single-choice mode. If that
     * list is null, or flag is outside 0..3, the previous adapter stays in place and only a
     * no-files toast appears. An empty but non-null list still gets an adapter, so it shows as an
     * empty list with no toast.
     */
    private void initListView() {
        if (flag == 0 && arrayList != null) {
            listAdapter = new ListAdapter(this, R.layout.file_list_item, arrayList);
            fileListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            fileListView.setAdapter(listAdapter);
        } else if (flag == 1 && arrayListPDF != null) {
                listAdapter = new  ListAdapter(this, R.layout.file_list_item, arrayListPDF);
                fileListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                fileListView.setAdapter(listAdapter);
        } else if (flag == 2 && arrayListXLS != null) {
            listAdapter = new  ListAdapter(this, R.layout.file_list_item, arrayListXLS);
            fileListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            fileListView.setAdapter(listAdapter);
        } else if (flag == 3 && arrayListJPG != null) {
            listAdapter = new  ListAdapter(this, R.layout.file_list_item, arrayListJPG);
            fileListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            fileListView.setAdapter(listAdapter);
        } else {
            Toast.makeText(context,R.string.no_files,Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * The tab images only change flag and rebuild the list; the three buttons act on the current
     * selection.
     */
    @Override
    public void onClick(View v) {
        Intent intent;

        switch (v.getId()) {
            case R.id.openSorList:
                flag = 0;
                initListView();
                break;

            case R.id.openPdfList:
                flag = 1;
                initListView();
                break;

            case R.id.openXlsList:
                flag = 2;
                initListView();
                break;
            case R.id.openJpgList:
                flag = 3;
                initListView();
                break;

            case R.id.btnConfirm:
                // The name field serves as the selection check, since it is filled together with
                // mFileItem on a file click and cleared together with it on a folder click.
                if (CommonUtil.isNull(textOpenFileName.getText().toString())) {
                    Toast.makeText(context, getResources().getString(R.string.no_files), Toast.LENGTH_SHORT).show();
                    break;
                }
                // Types 6 and 12 are handed back to the calling activity rather than opened here.
                if (mFileItem.getType() == 6 || (mFileItem.getType() == 12 && mFileItem != null && mFileItem.getName() != null )) {
                    intent = new Intent();
                    // basicPath is always the top-level folder and the names are relative to it
                    // (FileItem), so the returned path is the file even from a subfolder.
                    intent.putExtra(EXTRA_FILE_NAME,basicPath + mFileItem.getName());
                    intent.putExtra(EXTRA_FILE_NAME1,mFileItem.getName());
                    intent.putExtra(EXTRA_FILE_TYPE, mFileItem.getType());
                    // setResult comes before finish so that the caller receives these extras.
                    setResult(RESULT_OK,intent);

                    finish();
                }  else  if (mFileItem.getType() == 10) {
                    // The PDF is looked up by name in the PDF folder and passed as a content URI
                    // from the FileProvider authority, with read and write grants so the chosen
                    // viewer can access it.
                    File file = new File(Const.BASIC_PATH_PDF, mFileItem.getName());
                     Uri uri = FileProvider.getUriForFile(getApplicationContext(), "com.alnevex.minion.fileprovider",file);
                    Intent intentOpen = new Intent(Intent.ACTION_VIEW);
                    intentOpen.setDataAndType(uri, "application/pdf");
                    intentOpen.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION)  ;
                    intentOpen.putExtra(Intent.EXTRA_STREAM, uri);
                    Intent chooser = Intent.createChooser(intentOpen, context.getString(R.string.open_open)) ;
                    context.startActivity(chooser);
                } else  if (mFileItem.getType() == 11) {
                    // The same pattern for spreadsheets, resolved in the XLS folder and granted
                    // read access only.
                    File file = new File(Const.BASIC_PATH_XLS, mFileItem.getName());
                     Uri uri = FileProvider.getUriForFile(getApplicationContext(), "com.alnevex.minion.fileprovider",file);
                    Intent intentOpen = new Intent(Intent.ACTION_VIEW);
                    intentOpen.setDataAndType(uri, "application/vnd.ms-excel");
                    intentOpen.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)  ;
                    intentOpen.putExtra(Intent.EXTRA_STREAM, uri);
                    Intent chooser = Intent.createChooser(intentOpen, context.getString(R.string.open_open)) ;
                    context.startActivity(chooser);
                } else  if (mFileItem.getType() == 13) {
                    // The same pattern for JPEG images, resolved in the JPG folder and granted
                    // read access only.
                    File file = new File(Const.BASIC_PATH_JPG, mFileItem.getName());
                     Uri uri = FileProvider.getUriForFile(getApplicationContext(), "com.alnevex.minion.fileprovider",file);
                    Intent intentOpen = new Intent(Intent.ACTION_VIEW);
                    intentOpen.setDataAndType(uri, "image/jpeg");
                    intentOpen.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)  ;
                    intentOpen.putExtra(Intent.EXTRA_STREAM, uri);
                    Intent chooser = Intent.createChooser(intentOpen, context.getString(R.string.open_open)) ;
                    context.startActivity(chooser);
                } else {
                    // Any other selected type falls through to the no-files toast, and the dialog
                    // stays open.
                    Toast.makeText(context, getResources().getString(R.string.no_files), Toast.LENGTH_SHORT).show();
                    break;
                }
                break;
            case R.id.btnShare:
                if (CommonUtil.isNull(textOpenFileName.getText().toString())) {
                    Toast.makeText(context, getResources().getString(R.string.no_files), Toast.LENGTH_SHORT).show();
                    break;
                }
                // Type 6 is shared as generic binary data, application/octet-stream, with only the
                // stream extra and no data URI on the intent.
                if (mFileItem.getType() == 6) {
                    intent = new Intent();
                    intent.putExtra(EXTRA_FILE_NAME,basicPath + mFileItem.getName());
                    intent.putExtra(EXTRA_FILE_NAME1,mFileItem.getName());
                    intent.putExtra(EXTRA_FILE_TYPE, mFileItem.getType());
                    // The name is relative to the top-level folder (FileItem), so a type 6 file
                    // selected inside a subfolder resolves to that file too.
                    File file1 = new File(Const.BASIC_PATH,mFileItem.getName());
                    Uri share = FileProvider.getUriForFile(getApplicationContext(), "com.alnevex.minion.fileprovider",file1);
                    final Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("application/octet-stream");
                    sendIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION| Intent.FLAG_GRANT_READ_URI_PERMISSION)  ;
                    sendIntent.putExtra(Intent.EXTRA_STREAM, share);
                    Intent chooser = Intent.createChooser(sendIntent, context.getString(R.string.share_sor)) ;
                    context.startActivity(chooser);
                }
                 else  if (mFileItem.getType() == 10) {
                    // PDF, XLS and JPG shares mirror the open branches: the file is resolved in
                    // its own folder, sent through ACTION_SEND with read and write grants, and
                    // each chooser gets its own title string.
                    File file1 = new File(Const.BASIC_PATH_PDF,mFileItem.getName());
                     Uri share = FileProvider.getUriForFile(getApplicationContext(), "com.alnevex.minion.fileprovider",file1);
                    final Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setDataAndType(share, "application/pdf");
                    sendIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION| Intent.FLAG_GRANT_READ_URI_PERMISSION)  ;
                    sendIntent.putExtra(Intent.EXTRA_STREAM, share);
                    Intent chooser = Intent.createChooser(sendIntent, context.getString(R.string.share_pdf)) ;
                    context.startActivity(chooser);
                } else  if (mFileItem.getType() == 11) {
                    File file1 = new File(Const.BASIC_PATH_XLS,mFileItem.getName());
                     Uri share = FileProvider.getUriForFile(getApplicationContext(), "com.alnevex.minion.fileprovider",file1);
                    final Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("application/vnd.ms-excel");
                    sendIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION)  ;
                    sendIntent.putExtra(Intent.EXTRA_STREAM, share);
                    Intent chooser = Intent.createChooser(sendIntent, context.getString(R.string.share_xls));
                    context.startActivity(chooser);
                }
                 else  if (mFileItem.getType() == 13) {
                    File file1 = new File(Const.BASIC_PATH_JPG,mFileItem.getName());
                     Uri share = FileProvider.getUriForFile(getApplicationContext(), "com.alnevex.minion.fileprovider",file1);
                    final Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setDataAndType(share, "image/jpeg");
                    sendIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION)  ;
                    sendIntent.putExtra(Intent.EXTRA_STREAM, share);
                    Intent chooser = Intent.createChooser(sendIntent, context.getString(R.string.share_jpg)) ;
                    context.startActivity(chooser);
                }  else {
                    // Any type without a share branch, including type 12, which Confirm does
                    // accept, is reported with share_err.
                    Toast.makeText(context, R.string.share_err,Toast.LENGTH_SHORT).show();
                    break;
                }
                break;
            case R.id.btnCancel:
                finish();
                break;
        }
    }

    /**
     * Adapter over one FileItem list; initListView creates a new instance on every rebuild, and
     * its row listeners write straight into the activity's arrayList, mFileItem and text views.
     */
    class ListAdapter extends BaseAdapter {
        ArrayList<FileItem> titleList = null;
        Context ctx;
        int itemLayout;
        public ListAdapter(Context ctx,  int itemLayout, ArrayList<FileItem> titleList) {
            this.ctx = ctx;
            this.itemLayout = itemLayout;
            this.titleList = titleList;
        }

        public int getCount() {
            return titleList.size();
        }

        public Object getItem(int position) {
            return titleList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView when one is given, fills the name and icon from the item's type, and
         * attaches a new click listener on every bind. The listener captures the FileItem at this
         * position, so a recycled row always acts on the item it currently shows.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(itemLayout, parent, false);
            }
            fileListView.setItemChecked(position, true);

            final FileItem fileItem = titleList.get(position);

            ImageView fileImage = (ImageView)convertView.findViewById(R.id.fileImage);
            TextView textFileName = (TextView)convertView.findViewById(R.id.textFileName);
            textFileName.setText(fileItem.getName());

            TextView textSaveName = (TextView)convertView.findViewById(R.id.textSaveName);
            // Hidden first on every bind and shown again only for types 8 and 9, so a recycled row
            // does not keep it visible.
            textSaveName.setVisibility(View.GONE);

            // Type codes map to icons: 0 and 1 are folders, 4 to 6 share one data icon, and 13
            // reuses the media icon. Types 8 and 9 clear the background instead of setting an
            // image.
            switch (fileItem.getType()) {
                case 0:
                case 1:
                    fileImage.setImageResource(R.drawable.type_00_folder);
                    break;
                case 2:
                    fileImage.setImageResource(R.drawable.type_01_media);
                    break;
                case 3:
                    fileImage.setImageResource(R.drawable.type_02_application);
                    break;
                case 4:
                case 5:
                case 6:
                    fileImage.setImageResource(R.drawable.type_03_sor_data);
                   break;
              case 10:
                    fileImage.setImageResource(R.drawable.type_03_pdf_data);
                    break;
                case 11:
                    fileImage.setImageResource(R.drawable.type_03_xls_data);
                    break;
                case 12:
                    fileImage.setImageResource(R.drawable.type_04_other);
                    break;
                case 8:
                case 9:
                    fileImage.setBackgroundColor(0);
                    textSaveName.setVisibility(View.VISIBLE);
                    break;
                case 13:
                    fileImage.setImageResource(R.drawable.type_01_media);
                    break;
                default:
                    fileImage.setImageResource(R.drawable.type_04_other);
                    break;
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Folders reload the list; files become the current selection
                    if (fileItem.getType() == 0 || fileItem.getType() == 1) {
                        // Opening a folder always replaces arrayList, the flag 0 list, with that
                        // folder's contents listed against basicPath; initListView then shows it
                        // only while flag is 0.
                        arrayList = FileItem.getFileList(basicPath, fileItem.getPath(), 2);
                        textDirectoryName.setText(FileItem.getDirectoryName(fileItem.getPath()));

                        initListView();

                        // The selection is cleared so Confirm and Share cannot act on a file from
                        // the folder just left.
                        mFileItem = null;
                        textOpenFileName.setText("");
                    } else if (fileItem.getType() == 4 || fileItem.getType() == 5 || fileItem.getType() == 6 || fileItem.getType() == 12) {
                        mFileItem = fileItem;
                        textOpenFileName.setText(fileItem.getName());
                    }  else  if (fileItem.getType() == 10) {
                        mFileItem = fileItem;
                        textOpenFileName.setText(fileItem.getName());
                    }  else if (fileItem.getType() == 13) {
                        mFileItem = fileItem;
                        textOpenFileName.setText(fileItem.getName());
                    } else if (fileItem.getType() == 11) {
                        mFileItem = fileItem;
                        textOpenFileName.setText(fileItem.getName());
                    }


                }

            });

            return convertView;
        }
    }
}
