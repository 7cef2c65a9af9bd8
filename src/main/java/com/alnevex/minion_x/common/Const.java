/*
 * Holds the fixed values the app shares: the storage folders it writes into under the external
 * storage root, default values for measurement settings, mode codes, data width codes, per-frame
 * point counts and an action string. The interface has no methods, so these values are read by
 * name from elsewhere.
 */
package com.alnevex.minion_x.common;

import android.os.Environment;

import java.io.File;

public interface Const
{
    /**
     * Each path is built once, when the interface is first loaded, and ends with a separator, so a
     * file name can be appended directly; appending "a.sor" gives the sor folder plus "a.sor".
     */
    public static final String BASIC_PATH = Environment.getExternalStorageDirectory() + File.separator + "GCIotdr" + File.separator + "sor" + File.separator;
    public static final String BASIC_PATH_PDF = Environment.getExternalStorageDirectory() + File.separator + "GCIotdr" + File.separator + "pdf" + File.separator;
    public static final String BASIC_PATH_XLS = Environment.getExternalStorageDirectory() + File.separator + "GCIotdr" + File.separator + "excel" + File.separator;
    public static final String BASIC_PATH_JPG = Environment.getExternalStorageDirectory() + File.separator + "GCIotdr" + File.separator + "screenshots" + File.separator;
    public static final String ROOT_PATH = Environment.getExternalStorageDirectory() + File.separator + "GCIotdr" + File.separator;
    /**
     * Unlike the other paths, this one points outside the app's own root folder.
     */
    public static final String TELEGRAM_PATH = Environment.getExternalStorageDirectory() + File.separator + "Telegram" + File.separator + "Telegram Documents" + File.separator;
    public static final String BASIC_SOR_NAME_MS = "temp_sor";
    public static final String NEW_LINE = "\n";

    /**
     * Evaluates to 30000.
     */
    public static final int CONNECTION_TIMEOUT = 30*1000;
    public static final int DEFAULT_WAVE_LENGTH = 2;
    public static final int DEFAULT_DISTANCE = 7;
    public static final int DEFAULT_PULSE = 5;
    public static final int DEFAULT_IOR = 1;
    public static final int DEFAULT_TIME = 4;
    public static final int DEFAULT_RSO = 4;
    public static final int DEFAULT_FIBER = 2;
    public static final String DEFAULT_REFLECTION = "LS";
    public static final String DEFAULT_LOSS = "0.3";

    public static final int AUTO_MEASUREMENT = 0x51;
    public static final int HR_MODE = 0x40;
    public static final int HR_AUTO_MODE = 0x30;

    /**
     * These values equal the byte widths of a float, an unsigned short and an unsigned char.
     */
    public static final int DATA_FLOAT = 4;
    public static final int DATA_USHORT = 2;
    public static final int DATA_UCHAR = 1;

    public static final boolean OLD_VERSION_MODE = false;

    public static final int MEASURE_DATA_POINTS_FOR_ONE_FRAME_RT = 200;
    public static final int MEASURE_DATA_POINTS_FOR_ONE_FRAME_EX = 100;

    public static final boolean EVENT_VERSION_1 = false;
    public static final boolean EVENT_VERSION_2 = true;

    public static final int ScanRange = 1000;

    public static final String ACTION_SOR_SAVE_COMPLETED = "com.GCI.otdr.ACTION_SOR_SAVE_COMPLETED";
}
