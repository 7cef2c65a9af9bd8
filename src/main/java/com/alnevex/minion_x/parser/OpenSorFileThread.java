package com.alnevex.minion_x.parser;

import android.content.Context;

import com.alnevex.minion_x.common.LogUtil;
import com.alnevex.minion_x.sor.Sor;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

/**
 * Reads a whole .sor file on its own thread, parses it into a Sor and reports it through the
 * callback on that same thread, so callers switch to the UI thread themselves.
 */
public class OpenSorFileThread extends Thread {
	private static final String TAG = "OpenSorFileThread";
	private Context context;
	private File openFile;
	private OpenSorCallback callback;

	public OpenSorFileThread(Context context, String fullPath, OpenSorCallback callback) {
		this.context = context;
		this.openFile = new File(fullPath);
		this.callback = callback;
	}

	@Override
	public void run() {
		super.run();
		Sor sor;
		try {
			// The buffer is sized once from the length on disk; if the file shrinks before the
			// read, readFully throws EOFException and onError is called.
			byte[] sorSource = new byte[(int) openFile.length()];
			DataInputStream in = new DataInputStream(new FileInputStream(openFile));
			try {
				in.readFully(sorSource);
			} finally {
				in.close();
			}
			// A file that is cut short or holds no valid map throws here: Sor cuts each block by
			// the size the map declares.
			sor = new Sor(sorSource);
		} catch (Exception e) {
			LogUtil.e(TAG, "cannot open " + openFile + " : " + e);
			// Any failure, a missing file included, ends in onError; onCompleted is only ever
			// called with success true.
			this.callback.onError();
			return;
		}

		this.callback.onCompleted(true, sor);
	}

	public interface OpenSorCallback {
		void onCompleted(boolean success, Sor sor);

		void onError();
	}
}
