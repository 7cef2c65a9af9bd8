/*
 * Shows a diagnostic list for a Bluetooth-connected device. The activity binds to BTService, and
 * tapping the search image clears the list and sends a diagnostic request. The service returns a
 * raw byte list through onDiagnostic, which on the UI thread decodes fixed two-byte fields into
 * name/value rows of DiagListAdapter and refreshes the list. The module type row is decoded first
 * and stored in moduleType, which every OTDR formatter checks before showing a value. The adapter
 * is rebuilt in onResume and emptied in onPause.
 */
package com.alnevex.minion_x.view;

import android.app.Activity;
import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ant.liao.GifView;
import com.alnevex.minion_x.R;
import com.alnevex.minion_x.bluetooth.BTService;
import com.alnevex.minion_x.common.CommonUtil;
import com.alnevex.minion_x.common.LogUtil;
import com.alnevex.minion_x.parser.PacketManager;
import com.alnevex.minion_x.preference.PrefManager;
import com.alnevex.minion_x.view.measurement.SetParams;

import java.util.ArrayList;

public class DiagnosticActivity extends ListActivity {
	
	private static final String TAG = DiagnosticActivity.class.getSimpleName();
	
	private static final int REQUEST_ENABLE_BT = 1;
	private static final long SCAN_PERIOD = 13000;

	private Handler mHandler;
	ImageView imageView_search;
	boolean mScanning_run = false;
	boolean Search_state = true;
	
	private PrefManager pref;
	private Context context;
	private GifView gf1;
	

    /**
     * Caches a row's two text views in the row's tag, so recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView diagName;
        TextView diagValue;
    }

    /**
     * One list row: its label and its display text.
     */
    static class DiagItem {
    	String diagName;
    	String diagValue;
    }
    
    /**
     * Backs the ListActivity's list with DiagItem rows in insertion order; item ids are simply
     * positions.
     */
    private class DiagListAdapter extends BaseAdapter {
        private ArrayList<DiagItem> mDiagItemList;
        private LayoutInflater mInflator;

        public DiagListAdapter() {
            super();
            mDiagItemList = new ArrayList<DiagItem>();
            mInflator = DiagnosticActivity.this.getLayoutInflater();
        }
        
        public void addDiagItem(String diagName, String diagValue) {
        	
        	DiagItem diagItem = new DiagItem();
        	diagItem.diagName = diagName;
        	diagItem.diagValue = diagValue;
        	
        	// DiagItem does not override equals, so contains compares references; a newly built
        	// item is never found, and each call adds a row.
        	if(!mDiagItemList.contains(diagItem)) {
        		mDiagItemList.add(diagItem);
        	}
        }
        
        public void addDiagItem(DiagItem diagItem) {
        	if(!mDiagItemList.contains(diagItem)) {
        		mDiagItemList.add(diagItem);
        	}
        }

        public DiagItem getDiagItem(int position) {
            return mDiagItemList.get(position);
        }

        public void clear() {
            mDiagItemList.clear();
        }

        @Override
        public int getCount() {
            return mDiagItemList.size();
        }

        @Override
        public Object getItem(int i) {
            return mDiagItemList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
        	
        	try {
        		ViewHolder viewHolder;
        		
                if (view == null) {
                    view = mInflator.inflate(R.layout.list_diagnostic, null);
                    viewHolder = new ViewHolder();
                    viewHolder.diagName = (TextView) view.findViewById(R.id.textDiagName);
                    viewHolder.diagValue = (TextView) view.findViewById(R.id.textDiagValue);
                    view.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) view.getTag();
                }

                DiagItem diagItem = mDiagItemList.get(i);
                // A row with an empty name shows "unknown" as its label. Any exception while
                // binding is logged, and the view is returned as it is.
                if(diagItem != null && diagItem.diagName.length() > 0) {
                	viewHolder.diagName.setText(diagItem.diagName);
                	viewHolder.diagValue.setText(diagItem.diagValue);
                } else {
                	viewHolder.diagName.setText("unknown");
                	viewHolder.diagValue.setText(diagItem.diagValue);
                }
        	} catch(Exception e) {
        		Log.d(TAG, "Dbg__Diag err =2 ");
        	}
        	return view;
        }

    }

    private DiagListAdapter mDiagListAdapter;
    
    private BTService mBTService;
    
    private boolean isBinding = false;
    
	public SetParams setParams;
    
	private String moduleType = "";
	
	
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			LogUtil.d(TAG, "onServiceConnected Service Connected");
			// isBinding becomes true only here, so bindingService and unbindingService act on
			// completed connections rather than on bind requests.
			isBinding = true;
			mBTService = ((BTService.MainBinder) service).getService(); // local binding 이므로 BindService 반환값 캐스팅하여 서비스 객체 바로 얻고, 함수 호출
			

			// Only onDiagnostic does any work; the other callbacks are empty.
			mBTService.setBTServiceCallback(new BTService.BTServiceCallback() {
				@Override
				public void onConnectState(final int state) {

				}

				@Override
				public void onReceivePacketCount(final int receiveCnt) {

				}
				
				@Override
				public void onPassword() {
				}
				
				@Override
				public void onNack() {
				}
				
				@Override
				public void onBusy() {
				}
				
				@Override
				public void onSaveCompleted(final String filename) {

				}

				@Override
				public void onDiagnostic(final ArrayList<Byte> data) {
					// runOnUiThread moves the decoding and list update onto the main thread, where
					// Android requires adapter changes to happen.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// Each field is two bytes at a fixed offset in data, turned into a
							// short by CommonUtil.convertByteArrayToShort. Offsets 8–11 and 16–29
							// are not read, and data needs at least 42 entries or get throws.
							byte[] dMsBytes = new byte[2];

							dMsBytes[0] = data.get(0+0);	//Platform SW version
							dMsBytes[1] = data.get(0+1);
							mDiagListAdapter.addDiagItem("Platform S/W Version", ""+CommonUtil.convertByteArrayToShort(dMsBytes));

							dMsBytes[0] = data.get(2+0);	//Platform HW version
							dMsBytes[1] = data.get(2+1);
							mDiagListAdapter.addDiagItem("Platform H/W Version", ""+CommonUtil.convertByteArrayToShort(dMsBytes));

							dMsBytes[0] = data.get(4+0);	//Platform Sys State
							dMsBytes[1] = data.get(4+1);
							mDiagListAdapter.addDiagItem("Platform Sys State", platformSysState(CommonUtil.convertByteArrayToShort(dMsBytes)));
							
							dMsBytes[0] = data.get(6+0);	//Platform Comm State
							dMsBytes[1] = data.get(6+1);
							mDiagListAdapter.addDiagItem("Platform Comm State",platformCommState(CommonUtil.convertByteArrayToShort(dMsBytes)));
							
							// This row must be decoded before the OTDR rows below, because its
							// assignment to moduleType is what the OTDR formatters test.
							dMsBytes[0] = data.get(12+0);	//Module Type
							dMsBytes[1] = data.get(12+1);
							mDiagListAdapter.addDiagItem("Module Type",moduleType = moduleType(CommonUtil.convertByteArrayToShort(dMsBytes)));
							
							dMsBytes[0] = data.get(14+0);	//Module OK
							dMsBytes[1] = data.get(14+1);
							mDiagListAdapter.addDiagItem("Module OK",moduleOk(CommonUtil.convertByteArrayToShort(dMsBytes)));
								 
							dMsBytes[0] = data.get(30+0);	//OTDR SW version
							dMsBytes[1] = data.get(30+1);
							mDiagListAdapter.addDiagItem("OTDR S/W Version", OTDRSwVersion(CommonUtil.convertByteArrayToShort(dMsBytes)));
								 
							dMsBytes[0] = data.get(32+0);	//OTDR HW version
							dMsBytes[1] = data.get(32+1);
							mDiagListAdapter.addDiagItem("OTDR H/W Version", OTDRHwVersion(CommonUtil.convertByteArrayToShort(dMsBytes)));
								 
							dMsBytes[0] = data.get(34+0);	//OTDR Sys State
							dMsBytes[1] = data.get(34+1);
							mDiagListAdapter.addDiagItem("OTDR Sys State", OTDRSysState(CommonUtil.convertByteArrayToShort(dMsBytes)));
								 
							dMsBytes[0] = data.get(36+0);	//OTDR Comm State
							dMsBytes[1] = data.get(36+1);
							mDiagListAdapter.addDiagItem("OTDR Comm State", OTDRCommState(CommonUtil.convertByteArrayToShort(dMsBytes)));
							
							dMsBytes[0] = data.get(38+0);	//OTDR FPGA version
							dMsBytes[1] = data.get(38+1);
							mDiagListAdapter.addDiagItem("OTDR FPGA Version", OTDRFpgaVersion(CommonUtil.convertByteArrayToShort(dMsBytes)));
								 
							dMsBytes[0] = data.get(40+0);	//OTDR FPGA RW State
							dMsBytes[1] = data.get(40+1);
							mDiagListAdapter.addDiagItem("OTDR FPGA RW State", OTDRFPGARWState(CommonUtil.convertByteArrayToShort(dMsBytes)));

								// A single refresh after all twelve rows are added redraws the
								// list once.
								mDiagListAdapter.notifyDataSetChanged();

							}
						});
					}
	            });
			}
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Android calls this only when the connection is lost unexpectedly, not on
			// unbindService.
			mBTService = null;
			isBinding = false;
		}
	};
	
    private void initLayout(){
    	
		gf1 = (GifView) findViewById(R.id.gif1);
		gf1.setGifImage(R.drawable.diagnostic);

		gf1.showCover();

		imageView_search = (ImageView)findViewById(R.id.imageView_search);
	
		imageView_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The connected state comes from PrefManager, not from the service. With no
				// device, a toast is shown and no request is sent.
				if(!PrefManager.getInstance(context).isBTConnected()){
					Toast.makeText(context, "No Connected Device", Toast.LENGTH_SHORT).show();
				} else {
					//Diagnostic List Display Clear
					mDiagListAdapter.clear();
					mDiagListAdapter.notifyDataSetChanged();
					
					getDiagDataFromPlatform(true);
				}
			}
		});
	}
	
	private void getDiagDataFromPlatform(boolean isEquipment) {
		
		// mBTService is null until onServiceConnected, so a tap before binding completes sends
		// nothing.
		if(mBTService == null)
			return;
		user_data_count = 0;
		setParams = new SetParams();
		// 29: diagnostic data request command
		mBTService.sendSettingData(setParams, PacketManager.CMD_DIAGNOSTIC);
	}

	
	private void bindingService() {
		// Skips the bind call once a connection has completed; until onServiceConnected runs,
		// repeated calls still bind.
		if(!isBinding) {
			Intent mServiceIntent = new Intent(context, BTService.class);
			bindService(mServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE); // 바인드 호출
		}
	}
	
	private void unbindingService() {
		// Unbinds only after a connection has completed; onServiceDisconnected clears the flag.
		if(isBinding)
			unbindService(mServiceConnection); // 액티비티 종료 시 서비스와 연결을 해제한다.
	}
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must come before setContentView, and setFeatureInt after it, for
        // the custom diagnostic title to be installed.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_discovery_logo_bt);
		
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_diag);
		// Keeps the screen on while this activity is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		
		context = this;
		
        pref = PrefManager.getInstance(this);
    
    	initLayout();
		
    	mHandler = new Handler();
    	
		bindingService();
    	
    }
    
	/**
	 * Maps 0 to "NOK", 1 to "OK" and any other value to "--".
	 */
	private String moduleOk(short value) {
		String RetValue = "";
		switch (value) {
		case 0:
			RetValue = "NOK";
			break;
		case 1:
			RetValue = "OK";
			break;
		default:
			RetValue = "--";
			break;
		}
		return RetValue;
	}

	/**
	 * Bits 0, 1 and 2 give the DBGCOM, BT and Modbus entries, each OK or NO, joined by commas. For
	 * example, 5 (binary 101) gives "DBGCOM OK,BT NO,Modbus OK".
	 */
	private String platformCommState(short value) {

		String RetValue = "";
		if( (value & 0x0001) == 0x0001 ){
			RetValue  += "DBGCOM OK";
		}
		else{
			RetValue  += "DBGCOM NO";
		}
		RetValue  += ",";
		if( (value & 0x0002) == 0x0002 ){
			RetValue  += "BT OK";
		}
		else{
			RetValue  += "BT NO";
		}
		RetValue  += ",";
		if( (value & 0x0004) == 0x0004 ){
			RetValue  += "Modbus OK";
		}
		else{
			RetValue  += "Modbus NO";
		}
		return RetValue;
	}


	/**
	 * 0, 1 and 2 map to init, normal and error; any other value gives "Unknown".
	 */
	private String platformSysState(short value) {

	    String RetValue = "";

		switch(value)
		{
			case 0:
				RetValue = "Sys Init";
				break;
			case 1:
				RetValue = "Sys Normal";
				break;
			case 2:
				RetValue = "Sys Error";
				break;
			default:
				RetValue = "Unknown";
				break;
		}
		return RetValue;

	}

	private String OTDRCommState(short value){

		// Every OTDR formatter returns "-" unless moduleType names an OTDR module, which
		// moduleType(short) produces only when the low nibble is 1 to 6.
		if(!moduleType.contains("MODULE OTDR")){
			return "-";
		}

		String RetValue="";
		// Bit 0 gives the Modbus entry and bit 2 the FPGA entry; bit 1 is not read. For example, 1
		// gives "Modbus OK,FPGA NO".
		if( (value & 0x0001) == 0x0001 ){
			RetValue  += "Modbus OK";
		}
		else{
			RetValue  += "Modbus NO";
		}
		RetValue  += ",";
		if( (value & 0x0004) == 0x0004 ){
			RetValue  += "FPGA OK";
		}
		else{
			RetValue  += "FPGA NO";
		}

		return RetValue;
	}

	private String OTDRSysState(short value){

		if(!moduleType.contains("MODULE OTDR")){
			return "-";
		}

		String RetValue = null;

	    switch(value) {
	        case 0:
	            RetValue = "Sys Init";
	            break;
	        case 1:
	        	RetValue = "Sys Normal";
	            break;
	        case 2:
	        	RetValue = "Sys Error";
	            break;
	        default:
	        	RetValue = "Unknown";
	            break;
	    }

		return RetValue;
	}


	private String OTDRSwVersion(short value) {

		if(!moduleType.contains("MODULE OTDR")){
			return "-";
		}

		// Versions are shown as the plain decimal value of the short.
		return value + "";
	}

	private String OTDRHwVersion(short value) {
		if(!moduleType.contains("MODULE OTDR")){
			return "-";
		}

		return value + "";
	}

	private String OTDRFpgaVersion(short value) {

		if(!moduleType.contains("MODULE OTDR")){
			return "-";
		}

		return value + "";
	}
	private String OTDRFPGARWState(short value) {

		if(!moduleType.contains("MODULE OTDR")){
			return "-";
		}

		String RetValue = "";

		switch(value)
		{
			case 0:
				RetValue = "FPGA RW FAIL";
				break;
			case 1:
				RetValue = "FPGA RW OK"	;
				break;
			default:
				RetValue = "FPGA Unknown";
				break;
		}
		return RetValue;
	}
	
	/**
	 * Builds a label from the value. 0 and 0x0100 are fixed cases; otherwise the low nibble picks
	 * the first wavelength, and bits 4 to 7 append a second one after a slash. For example, 0x0021
	 * gives "MODULE OTDR SM1310/SM1550".
	 */
	private String moduleType(short value) {

		String RetBuf = "";

		if (value == 0x0000) {
			RetBuf = "MODULE unknown";
			return RetBuf;
		}
		if (value == 0x0100) {		//power meter
			RetBuf = "MODULE Powermeter";
			return RetBuf;
		}

		// A low nibble of 0 or above 6 adds nothing here, so 0x0020 yields only "/SM1550". That
		// label lacks "MODULE OTDR", so the OTDR rows show "-".
		switch (value & 0x000f) {
			case 0:
				break;
			case 1:  // SM1310
				RetBuf += "MODULE OTDR SM1310";
				break;
			case 2:  // SM1550
				RetBuf += "MODULE OTDR SM1550";
				break;
			case 3:  // SM1625
				RetBuf += "MODULE OTDR SM1625";
				break;
			case 4:  // SM1650
				RetBuf += "MODULE OTDR SM1650";
				break;
			case 5:  // MM850
				RetBuf += "MODULE OTDR MM850";
				break;
			case 6:  // MM1300
				RetBuf += "MODULE OTDR MM1300";
				break;
		}

		// Bits above 7 are masked off, so 0x0121 decodes the same as 0x0021.
		switch( (value & 0x00f0) >> 4 ) {
			case 0:
				break;
			case 1:  // SM1310
				RetBuf  += "/SM1310";
				break;
			case 2:  // SM1550
				RetBuf  += "/SM1550";
				break;
			case 3:  // SM1625
				RetBuf  += "/SM1625";
				break;
			case 4:  // SM1650
				RetBuf  += "/SM1650";
				break;
			case 5:  // MM850
				RetBuf  += "/MM850";
				break;
			case 6:  // MM1300
				RetBuf  += "/MM1300";
				break;
	 	}

		return RetBuf;
	}

    @Override
    public void onDestroy() {
    	
    	unbindingService();
    	
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Finishes the activity when the Bluetooth-enable request with code REQUEST_ENABLE_BT is
        // cancelled; other results go to the superclass.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_CANCELED ) {
            finish();
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        // Initializes list view adapter.
        mDiagListAdapter = new DiagListAdapter();
        // A fresh adapter is set on each resume, so rows from an earlier visit are not shown. The
        // service is bound here as well as in onCreate.
        setListAdapter(mDiagListAdapter);
        
		Intent mServiceIntent = new Intent(context, BTService.class);
		bindService(mServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE); // 바인드 호출
    }
    
    int user_data_count =0;

    @Override
    protected void onPause() {
        super.onPause();
        mScanning_run = false;
		// Removes any queued mHandler messages whose what is 0, and empties the current rows.
		mHandler.removeMessages(0);
		mDiagListAdapter.clear();
    }

}
