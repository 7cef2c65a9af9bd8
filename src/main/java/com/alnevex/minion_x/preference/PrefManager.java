/*
 * Persists the app's numeric, text and flag settings in one private SharedPreferences file, named
 * by PREF_FILE, through paired getters and setters. Callers normally get the shared object from
 * getInstance. Each plain getter opens the file through getPreferences and reads one key,
 * returning a hard-coded default when the key is absent. Each setter writes through a fresh editor
 * from getEditor and returns the result of commit. For pulse width, sampling rate, average and
 * read length, the stored autoParamFlag is read on every call and picks which of two keys is used,
 * so that flag must be set before those values are written or read.
 */
package com.alnevex.minion_x.preference;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefManager {
    /**
     * Lazily created shared object handed out by getInstance; it stays null until the first
     * getInstance call.
     */
    private static PrefManager instance = null;
    /**
     * Name of the single preference file behind every accessor; changing it makes all previously
     * stored values invisible, and getters fall back to their defaults.
     */
    private static final String PREF_FILE = "application_prefs";

    // Preferences for OTDR Settings
    enum PrefKeys {
        /**
         * Each constant's name, via toString, is the literal key stored in the file, so renaming a
         * constant silently orphans its stored value. Each key is always written and read with one
         * value type here; reading a key with a different typed getter makes SharedPreferences
         * throw ClassCastException.
         */
        technique, loss,  endOfFiber, distance, second, pulse, IOR,
        waveLength, chooseWaveLength, isBluetoothBonded, isBTConnected, fastMode,
        realTimeMode, sorSaveMode, codedPulseMode, macAddress,

        // Preference for target Spec
        txModeEx, distanceSpanEx, pulseWidthEx, realPulseWidth, samplingMhzEx,
        /**
         * The autoParam_ constants mirror the plain Ex constants for the same setting, and the
         * stored autoParamFlag chooses between the two groups in the routed accessors below.
         */
        averageEx, codeLenEx, ReadLenEx, IOREx, eventThreshold, autoParamFlag,
        autoParam_samplingMhz, autoParam_pulseWidth, autoParam_average,
        autoParam_readLen, autoParam_eventThreshold10,

        samplingRateEx, autoReceiveFlag, prefix, core, prefixSOR, coreSOR, prefixChk,

        platSW, otdrSW, otdrHW,reflThreshold, lossThreshold, hrMode, startPos,
        event, pdfSave, xlsSave, sorSave, SORFileName, date, time, datetime,
        modFile, autoKm, dec1, dec5, mapBAkm, decElse, aDist, adB, bdB, refdB, lossdB,
        typeEvent, delPos, newMod, barA, barB, version, ghost,cumul1, cumul2, cumul3
        , cumul4, cumul5, cumul6, cumul7, cumul8, cumul9, cumul10, cumul11, busyChk, passw
        , entpassw, minpw;
    }

    /**
     * Returns the shared PrefManager, creating it from the application context on first use so
     * that an Activity passed in is never retained. The null check runs a second time inside the
     * lock so that two threads arriving together build only one object.
     */
    public static PrefManager getInstance(Context context) {
        // Double checked locking
        if(instance == null) {
            // The lock is on the class object, which is what keeps concurrent first calls from
            // each creating an instance.
            synchronized (PrefManager.class) {
                if(instance == null) {
                    // Creation happens only here on the getInstance path; the public constructor
                    // can also create further instances, which read and write the same file.
                    instance = new PrefManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }


    /**
     * Returns 1.0f until a loss threshold has been committed under the lossThreshold key.
     */
    public float getLossEventThresholdEx()
    {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        return pref.getFloat(PrefKeys.lossThreshold.toString(), 1.0f);
    }
    /**
     * commit writes the change to storage synchronously and returns false if the write failed, so
     * a caller can detect a lost setting from the return value.
     */
    public boolean setLossEventThresholdEx(float thresh)
    {
        SharedPreferences.Editor edit = getEditor();
        edit.putFloat(PrefKeys.lossThreshold.toString(), thresh);
        return edit.commit();
    }
    /**
     * Reflective-threshold counterpart of the loss threshold, with the same 1.0f default, stored
     * under reflThreshold.
     */
    public float getReflEventThresholdEx()
    {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        return pref.getFloat(PrefKeys.reflThreshold.toString(), 1.0f);
    }
    public boolean setReflEventThresholdEx(float thresh)
    {
        SharedPreferences.Editor edit = getEditor();
        edit.putFloat(PrefKeys.reflThreshold.toString(), thresh);
        return edit.commit();
    }
    /**
     * Read by every routed getter and setter below; false, the default, sends them to the plain Ex
     * keys.
     */
    public boolean getAutoParamFlag()
    {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        return pref.getBoolean(PrefKeys.autoParamFlag.toString(), false);
    }
    /**
     * Changing this flag does not move any values: after setAutoParamFlag(true), getAverageEx
     * reads autoParam_average and ignores whatever averageEx held.
     */
    public boolean setAutoParamFlag(boolean autoFlag)
    {
        SharedPreferences.Editor edit = getEditor();
        edit.putBoolean(PrefKeys.autoParamFlag.toString(), autoFlag);
        return edit.commit();
    }


    /**
     * Keeps only the application context, whose lifetime matches the process, even if an Activity
     * is passed.
     */
    public PrefManager(Context context){
        this.context = context.getApplicationContext();
    }



    /**
     * A new editor on each call means each setter is its own separate commit; two setter calls are
     * never applied together as one write.
     */
    private SharedPreferences.Editor getEditor(){
        return getPreferences(Context.MODE_PRIVATE).edit();
    }

    /**
     * Context returns the same cached SharedPreferences object for the same name within a process,
     * so reopening on every call does not reload the file.
     */
    private SharedPreferences getPreferences(int operationMode) {
        return context.getSharedPreferences(PREF_FILE, operationMode);
    }

    /**
     * Set once by the constructor; every accessor depends on it being non-null.
     */
    Context context;

    /**
     * Returns 6 when nothing has been stored under endOfFiber.
     */
    public int getEndOfFiber()
    {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        return pref.getInt(PrefKeys.endOfFiber.toString(), 6);

    }
    public boolean setEndOfFiber(int endOfFiber)
    {
        SharedPreferences.Editor edit = getEditor();
        edit.putInt(PrefKeys.endOfFiber.toString(), endOfFiber);

       return edit.commit();
    }
    /**
     * Returns 25.0f when the distance key is absent.
     */
    public float getDistance()
    {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        return pref.getFloat(PrefKeys.distance.toString(), 25.0f);

    }
    public boolean setDistance(float distance)
    {
        SharedPreferences.Editor edit = getEditor();
        edit.putFloat(PrefKeys.distance.toString(), distance);
        return edit.commit();
    }

    /**
     * Returns 10 when the second key is absent.
     */
    public int getSecond()
    {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        return pref.getInt(PrefKeys.second.toString(), 10);
    }
    public boolean setSecond(int second)
    {
        SharedPreferences.Editor edit = getEditor();
        edit.putInt(PrefKeys.second.toString(), second);
        return edit.commit();
    }

    /**
     * Returns 30 when the pulse key is absent; this key is separate from pulseWidthEx and
     * autoParam_pulseWidth.
     */
    public int getPulse()
    {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        return pref.getInt(PrefKeys.pulse.toString(), 30);
    }
    public boolean setPulse(int pulse)
    {
        SharedPreferences.Editor edit = getEditor();
        edit.putInt(PrefKeys.pulse.toString(), pulse);
        return edit.commit();
    }
    /**
     * Reads through the shared instance's getIOREx, so the result comes from the IOREx key with
     * its 1.46f default, not from the IOR key.
     */
    public float getIOR()
    {
        // getInstance creates the shared object here if it does not exist yet; any instance reads
        // the same file, so the value does not depend on which object answers.
        PrefManager pref = PrefManager.getInstance(context);
        return pref.getIOREx();
    }

    /**
     * Stores the index under IOREx, which makes the new value visible to both getIOR and getIOREx;
     * the boolean is the result of setIOREx's commit.
     */
    public boolean setIOR_usingIOREx(float IOR)
    {
        PrefManager pref = PrefManager.getInstance(context);
        pref.getIOREx();
        return pref.setIOREx(IOR);
    }
    /**
     * Returns 2 by default; this key is distinct from chooseWaveLength, and getWavelenString does
     * not look at it.
     */
    public int getWaveLength()
    {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        return pref.getInt(PrefKeys.waveLength.toString(), 2);
    }
    public boolean setWaveLength(int waveLength)
    {
        SharedPreferences.Editor edit = getEditor();
        edit.putInt(PrefKeys.waveLength.toString(), waveLength);
        return edit.commit();
    }
    /**
     * Default 1625 is the value getWavelenString turns into "SM1625nm" when nothing has been
     * stored.
     */
    public int getChooseWaveLength()
    {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        return pref.getInt(PrefKeys.chooseWaveLength.toString(), 1625);
    }
    public boolean setChooseWaveLength(int chooseWaveLength)
    {
        SharedPreferences.Editor edit = getEditor();
        edit.putInt(PrefKeys.chooseWaveLength.toString(), chooseWaveLength);
        return edit.commit();
    }

    /**
     * Returns the last committed value only; nothing here asks the Bluetooth stack, so the stored
     * flag can disagree with the real bond until a setter updates it.
     */
    public boolean isBluetoothBonded()
    {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        return pref.getBoolean(PrefKeys.isBluetoothBonded.toString(), false);

    }
    public boolean setBluetoothBonded(boolean isBonded)
    {
        SharedPreferences.Editor edit = getEditor();
        edit.putBoolean(PrefKeys.isBluetoothBonded.toString(), isBonded);
        return edit.commit();
    }
    /**
     * Like the bonded flag, this reports the last committed value, defaulting to false.
     */
    public boolean isBTConnected()
    {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        return pref.getBoolean(PrefKeys.isBTConnected.toString(), false);
    }

    public boolean setBTConnected(boolean isConnected)
    {
        SharedPreferences.Editor edit = getEditor();
        edit.putBoolean(PrefKeys.isBTConnected.toString(), isConnected);
        return edit.commit();
    }

    /**
     * Stored as an int rather than a boolean; 0 is returned when unset.
     */
    public int getFastMode()
    {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        return pref.getInt(PrefKeys.fastMode.toString(), 0);
    }

    public boolean setFastMode(int mode)
    {
        SharedPreferences.Editor edit = getEditor();
        edit.putInt(PrefKeys.fastMode.toString(), mode);
        return edit.commit();
    }

    public int getRealTimeMode()
    {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        return pref.getInt(PrefKeys.realTimeMode.toString(), 0 );
    }

    public boolean setRealTimeMode(int realTimeMode)
    {
        SharedPreferences.Editor edit = getEditor();
        edit.putInt(PrefKeys.realTimeMode.toString(), realTimeMode);
        return edit.commit();
    }

    /**
     * Int mode under sorSaveMode, default 0; this is a separate key from the boolean sorSave read
     * by getSaveSOR.
     */
    public int getSorSaveMode()
    {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        return pref.getInt(PrefKeys.sorSaveMode.toString(), 0);

    }
    public boolean setSorSaveMode(int mode)
    {
        SharedPreferences.Editor edit = getEditor();
        edit.putInt(PrefKeys.sorSaveMode.toString(), mode);
        return edit.commit();

    }

    /**
     * Returns "" when no address has been stored.
     */
    public String getMacAddress()
    {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        return pref.getString(PrefKeys.macAddress.toString(), "");
    }

    /**
     * Passing null to putString removes the key, after which getMacAddress returns "" again.
     */
    public boolean setMacAddress(String address)
    {
        SharedPreferences.Editor edit = getEditor();
        edit.putString(PrefKeys.macAddress.toString(), address);
        return edit.commit();
    }

    /**
     * Turns the chosen wavelength into a label by exact match. For example, the default 1625 gives
     * "SM1625nm", 850 gives "MM850", and any value outside the six listed, such as 1490, gives
     * "unknown".
     */
    public String getWavelenString()
    {
        int waveLen = getChooseWaveLength();
        String strWaveLen;
        // Only these exact integers match; there is no range tolerance, so 1551 falls through to
        // "unknown".
        if(waveLen == 1310)
            strWaveLen = "SM1310nm";
        else if(waveLen == 1550)
            strWaveLen = "SM1550nm";
        else if(waveLen == 1625)
            strWaveLen = "SM1625nm";
        else if(waveLen == 1650)
            strWaveLen = "SM1650nm";
        else if(waveLen == 850)
            strWaveLen = "MM850";
        else if(waveLen == 1300)
            strWaveLen = "MM1300";
        else
            strWaveLen = "unknown";
        return strWaveLen;
    }

    // Target Spec Preferences


    public String getTxModeEx()
    {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        // Returns "pulse" until another transmit mode string is committed.
        return pref.getString(PrefKeys.txModeEx.toString(), "pulse");
    }
    public boolean setTxModeEx(String txMode)
    {
        SharedPreferences.Editor edit = getEditor();
        edit.putString(PrefKeys.txModeEx.toString(), txMode);
        return edit.commit();
    }
    public float getDistanceSpanEx()
    {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        // The int literal 30 is widened to 30.0f as the default.
        return pref.getFloat(PrefKeys.distanceSpanEx.toString(), 30);
    }
    public boolean setDistanceSpanEx(float distance)
    {
        SharedPreferences.Editor edit = getEditor();
        edit.putFloat(PrefKeys.distanceSpanEx.toString(), distance);
        return edit.commit();
    }
    /**
     * Routed by autoParamFlag: true reads autoParam_pulseWidth, false reads pulseWidthEx, and both
     * default to 100.
     */
    public int getPulseWidthEx()
    {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        if(this.getAutoParamFlag())
        {
            return pref.getInt(PrefKeys.autoParam_pulseWidth.toString(), 100);
        }
        else
        {
            return pref.getInt(PrefKeys.pulseWidthEx.toString(), 100);
        }
    }
    /**
     * The target key is chosen from the flag at write time, so a value written while the flag is
     * true stays under autoParam_pulseWidth after the flag is turned off.
     */
    public boolean setPulseWidthEx(int pulsewidth)
    {
        SharedPreferences.Editor edit = getEditor();
        if(this.getAutoParamFlag())
        {
            edit.putInt(PrefKeys.autoParam_pulseWidth.toString(), pulsewidth);
        }
        else
        {
            edit.putInt(PrefKeys.pulseWidthEx.toString(), pulsewidth);
        }

        return edit.commit();
    }
    /**
     * Not routed by autoParamFlag; realPulseWidth is one key with default 100.
     */
    public int getRealPulseWidth()
    {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        return pref.getInt(PrefKeys.realPulseWidth.toString(), 100);
    }
    public boolean setRealPulseWidth(int pulsewidth)
    {
        SharedPreferences.Editor edit = getEditor();
        edit.putInt(PrefKeys.realPulseWidth.toString(), pulsewidth);

        return edit.commit();
    }
    /**
     * Stored as a long, with both routed keys defaulting to 200, so callers must write these keys
     * only through the long-typed setter.
     */
    public long getSamplingMhzEx()
    {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        if(this.getAutoParamFlag()) {
            return pref.getLong(PrefKeys.autoParam_samplingMhz.toString(), 200);
        }
        else
        {
            return pref.getLong(PrefKeys.samplingMhzEx.toString(), 200);
        }
    }
    /**
     * Picks autoParam_samplingMhz or samplingMhzEx from the flag read at call time, matching
     * getSamplingMhzEx's routing.
     */
    public boolean setSamplingMhzEx(long samplingMhz)
    {
        SharedPreferences.Editor edit = getEditor();
        if(getAutoParamFlag())
        {
            edit.putLong(PrefKeys.autoParam_samplingMhz.toString(), samplingMhz);
        }
        else
        {
            edit.putLong(PrefKeys.samplingMhzEx.toString(), samplingMhz);
        }
        return edit.commit();
    }


    /**
     * The two routes have different defaults. With nothing stored, flag true returns 1024 and flag
     * false returns 8192, so toggling the flag alone changes the reported average.
     */
    public int getAverageEx()
    {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        if(this.getAutoParamFlag())
        {
            return pref.getInt(PrefKeys.autoParam_average.toString(), 1024);
        }
        else
        {
            return pref.getInt(PrefKeys.averageEx.toString(), 8192);
        }
    }
    /**
     * setAverageEx(2048) with the flag true writes autoParam_average; after
     * setAutoParamFlag(false), getAverageEx returns averageEx or 8192, not 2048.
     */
    public boolean setAverageEx(int average)
    {
        SharedPreferences.Editor edit = getEditor();
        if(this.getAutoParamFlag())
        {
            edit.putInt(PrefKeys.autoParam_average.toString(), average);
        }
        else
        {
            edit.putInt(PrefKeys.averageEx.toString(), average);
        }
        return edit.commit();
    }
    /**
     * Not routed by autoParamFlag; a single key with default 256.
     */
    public int getCodeLenEx()
    {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        return pref.getInt(PrefKeys.codeLenEx.toString(), 256);
    }
    public boolean setCodeLenEx(int codeLen)
    {
        SharedPreferences.Editor edit = getEditor();
        edit.putInt(PrefKeys.codeLenEx.toString(), codeLen);
        return edit.commit();
    }
    /**
     * Routed by autoParamFlag to autoParam_readLen or ReadLenEx, both defaulting to 700.
     */
    public int getReadLenEx()
    {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        if(this.getAutoParamFlag()) {
            return pref.getInt(PrefKeys.autoParam_readLen.toString(), 700);
        }
        else
        {
            return pref.getInt(PrefKeys.ReadLenEx.toString(), 700);
        }
    }
    /**
     * As with the other routed setters, the flag must already hold the intended value before this
     * call, or the length lands in the other key.
     */
    public boolean setReadLenEx(int readLen)
    {
        SharedPreferences.Editor edit = getEditor();
        if(this.getAutoParamFlag())
        {
            edit.putInt(PrefKeys.autoParam_readLen.toString(), readLen);
        } else
        {
            edit.putInt(PrefKeys.ReadLenEx.toString(), readLen);
        }
        return edit.commit();
    }
    /**
     * Default 1.46f; this key also backs getIOR and setIOR_usingIOREx.
     */
    public float getIOREx()
    {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        return pref.getFloat(PrefKeys.IOREx.toString(), 1.46f);
    }
    public boolean setIOREx(float ior)
    {
        SharedPreferences.Editor edit = getEditor();
        edit.putFloat(PrefKeys.IOREx.toString(), ior);
        return edit.commit();
    }

    /**
     * Boolean under autoReceiveFlag, false until set.
     */
    public boolean getAutoReceiveFlag()
    {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        return pref.getBoolean(PrefKeys.autoReceiveFlag.toString(), false);
    }

    public boolean setAutoReceiveFlag(boolean autoReceiveFlag)
    {
        SharedPreferences.Editor edit = getEditor();
        edit.putBoolean(PrefKeys.autoReceiveFlag.toString(), autoReceiveFlag);
        return edit.commit();
    }

    /**
     * Returns "" when unset; prefixSOR and coreSOR are separate keys.
     */
    public String getPrefix()
    {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        return pref.getString(PrefKeys.prefix.toString(), "");
    }
    public boolean setPrefix(String prefix)
    {
        SharedPreferences.Editor edit = getEditor();
        edit.putString(PrefKeys.prefix.toString(), prefix);
        return edit.commit();
    }

    /**
     * Reads the platSW key, returning "" when absent.
     */
    public String getPlatfSW()
    {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        return pref.getString(PrefKeys.platSW.toString(), "");
    }
    public boolean setPlatfSW(String sw)
    {
        SharedPreferences.Editor edit = getEditor();
        edit.putString(PrefKeys.platSW.toString(), sw);
        return edit.commit();
    }
    public boolean getHrMode()
    {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        return pref.getBoolean(PrefKeys.hrMode.toString(), false);
    }
    public boolean setHrMode(boolean hr)
    {
        SharedPreferences.Editor edit = getEditor();
        edit.putBoolean(PrefKeys.hrMode.toString(), hr);
        return edit.commit();
    }

    /**
     * Returns "" when no value has been stored under otdrHW.
     */
    public String getOtdrHW()
    {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        return pref.getString(PrefKeys.otdrHW.toString(), "");
    }
    public boolean setOtdrHW(String sw)
    {
        SharedPreferences.Editor edit = getEditor();
        edit.putString(PrefKeys.otdrHW.toString(), sw);
        return edit.commit();
    }

    /**
     * Float default 0.00f, which equals 0.0f.
     */
    public float getStartPos()
    {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        return pref.getFloat(PrefKeys.startPos.toString(), 0.00f);
    }
    public boolean setStartPos(float pos)
    {
        SharedPreferences.Editor edit = getEditor();
        edit.putFloat(PrefKeys.startPos.toString(), pos);
        return edit.commit();
    }

    /**
     * Stored under the key event, default 0.0f.
     */
    public float getEventClick()
    {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        return pref.getFloat(PrefKeys.event.toString(), 0.00f);
    }
    public boolean setEventClick(float pos)
    {
        SharedPreferences.Editor edit = getEditor();
        edit.putFloat(PrefKeys.event.toString(), pos);
        return edit.commit();
    }

    public boolean getSavePDF()
    {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        return pref.getBoolean(PrefKeys.pdfSave.toString(), false);
    }
    public boolean setSavePDF(boolean save)
    {
        SharedPreferences.Editor edit = getEditor();
        edit.putBoolean(PrefKeys.pdfSave.toString(), save);
        return edit.commit();
    }

    public boolean getSaveXLS()
    {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        return pref.getBoolean(PrefKeys.xlsSave.toString(), false);
    }
    public boolean setSaveXLS(boolean saveXLS)
    {
        SharedPreferences.Editor edit = getEditor();
        edit.putBoolean(PrefKeys.xlsSave.toString(), saveXLS);
        return edit.commit();
    }

    /**
     * Unlike the PDF and XLS flags, which default to false, this defaults to true, so SOR saving
     * is on before any choice is stored.
     */
    public boolean getSaveSOR()
    {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        return pref.getBoolean(PrefKeys.sorSave.toString(), true);
    }
    public boolean setSaveSOR(boolean saveSor)
    {
        SharedPreferences.Editor edit = getEditor();
        edit.putBoolean(PrefKeys.sorSave.toString(), saveSor);
        return edit.commit();
    }

    public String getPrefixSOR()
    {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        return pref.getString(PrefKeys.prefixSOR.toString(), "");
    }

    public boolean setPrefixSOR(String value)
    {
        SharedPreferences.Editor edit = getEditor();
        edit.putString(PrefKeys.prefixSOR.toString(), value);
        return edit.commit();
    }

    public String getCoreSOR()
    {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        return pref.getString(PrefKeys.coreSOR.toString(), "");
    }
    public boolean setCoreSOR(String value)
    {
        SharedPreferences.Editor edit = getEditor();
        edit.putString(PrefKeys.coreSOR.toString(), value);
        return edit.commit();
    }

    /**
     * Boolean under prefixChk, false until set.
     */
    public boolean getPrefixChk()
    {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        return pref.getBoolean(PrefKeys.prefixChk.toString(), false);
    }

    public boolean setPrefixChk(boolean value)
    {
        SharedPreferences.Editor edit = getEditor();
        edit.putBoolean(PrefKeys.prefixChk.toString(), value);
        return edit.commit();
    }

    /**
     * Returns "" when no file name has been committed.
     */
    public String getSORFileName()
    {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        return pref.getString(PrefKeys.SORFileName.toString(), "");
    }

    public boolean setSORFileName(String value)
    {
        SharedPreferences.Editor edit = getEditor();
        edit.putString(PrefKeys.SORFileName.toString(), value);
        return edit.commit();
    }

    /**
     * Date, time and datetime are three independent string keys, each returning "" when absent;
     * setting one never updates the others.
     */
    public String getDate()
    {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        return pref.getString(PrefKeys.date.toString(), "");
    }

    public boolean setDate(String value)
    {
        SharedPreferences.Editor edit = getEditor();
        edit.putString(PrefKeys.date.toString(), value);
        return edit.commit();
    }
    public String getTime()
    {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        return pref.getString(PrefKeys.time.toString(), "");
    }

    public boolean setTime(String value)
    {
        SharedPreferences.Editor edit = getEditor();
        edit.putString(PrefKeys.time.toString(), value);
        return edit.commit();
    }


    /**
     * Returns the string "0", not an empty string, when nothing is stored, so callers parsing it
     * as a number get zero.
     */
    public String getAutoKm()
    {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        return pref.getString(PrefKeys.autoKm.toString(), "0");
    }

    public boolean setAutoKm(String value)
    {
        SharedPreferences.Editor edit = getEditor();
        edit.putString(PrefKeys.autoKm.toString(), value);
        return edit.commit();
    }

    /**
     * Backed by the dec1 key; the dec5 and decElse constants are not touched by this pair.
     */
    public int getDecim()
    {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        return pref.getInt(PrefKeys.dec1.toString(), 0);
    }

    public boolean setDecim(int value)
    {
        SharedPreferences.Editor edit = getEditor();
        edit.putInt(PrefKeys.dec1.toString(), value);
        return edit.commit();
    }

    public String getDateTime()
    {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        return pref.getString(PrefKeys.datetime.toString(), "");
    }
    public boolean setDateTime(String value)
    {
        SharedPreferences.Editor edit = getEditor();
        edit.putString(PrefKeys.datetime.toString(), value);
        return edit.commit();
    }
    /**
     * Int under modFile, default 0.
     */
    public int getOpenModFile()
    {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        return pref.getInt(PrefKeys.modFile.toString(), 0);

    }
    public boolean setOpenModFile(int value)
    {
        SharedPreferences.Editor edit = getEditor();
        edit.putInt(PrefKeys.modFile.toString(), value);
        return edit.commit();

    }

    /**
     * Float under aDist, default 0.0f.
     */
    public float getDistAbar()
    {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        return pref.getFloat(PrefKeys.aDist.toString(), 0.0f);

    }
    public boolean setDistAbar(float value)
    {
        SharedPreferences.Editor edit = getEditor();
        edit.putFloat(PrefKeys.aDist.toString(), value);
        return edit.commit();
    }

    /**
     * Each of the adB, bdB, refdB and lossdB pairs below is an independent float key defaulting to
     * 0.0f.
     */
    public float getAbardB()
    {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        return pref.getFloat(PrefKeys.adB.toString(), 0.0f);

    }
    public boolean setAbardB(float value)
    {
        SharedPreferences.Editor edit = getEditor();
        edit.putFloat(PrefKeys.adB.toString(), value);
        return edit.commit();
    }

    public float getBbardB()
    {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        return pref.getFloat(PrefKeys.bdB.toString(), 0.0f);

    }
    public boolean setBbardB(float value)
    {
        SharedPreferences.Editor edit = getEditor();
        edit.putFloat(PrefKeys.bdB.toString(), value);
        return edit.commit();
    }

    public float getRefdB()
    {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        return pref.getFloat(PrefKeys.refdB.toString(), 0.0f);

    }
    public boolean setRefdB(float value)
    {
        SharedPreferences.Editor edit = getEditor();
        edit.putFloat(PrefKeys.refdB.toString(), value);
        return edit.commit();
    }

    public float getLossdB()
    {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        return pref.getFloat(PrefKeys.lossdB.toString(), 0.0f);

    }
    public boolean setLossdB(float value)
    {
        SharedPreferences.Editor edit = getEditor();
        edit.putFloat(PrefKeys.lossdB.toString(), value);
        return edit.commit();
    }

    /**
     * Returns "" when no value has been stored under typeEvent.
     */
    public String getTypeEvent()
    {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        return pref.getString(PrefKeys.typeEvent.toString(), "");
    }

    public boolean setTypeEvent(String value)
    {
        SharedPreferences.Editor edit = getEditor();
        edit.putString(PrefKeys.typeEvent.toString(), value);
        return edit.commit();
    }

    /**
     * Int under delPos, default 0.
     */
    public int getDelPos()
    {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        return pref.getInt(PrefKeys.delPos.toString(), 0);

    }
    public boolean setDelPos(int value)
    {
        SharedPreferences.Editor edit = getEditor();
        edit.putInt(PrefKeys.delPos.toString(), value);
        return edit.commit();
    }

    /**
     * Stored under the newMod key, default "".
     */
    public String getNewModSorName()
    {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        return pref.getString(PrefKeys.newMod.toString(), "");
    }

    public boolean setNewModSorName(String value)
    {
        SharedPreferences.Editor edit = getEditor();
        edit.putString(PrefKeys.newMod.toString(), value);
        return edit.commit();
    }

    /**
     * The barA and barB positions are independent floats, each 0.0f until set.
     */
    public float getBarApos()
    {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        return pref.getFloat(PrefKeys.barA.toString(), 0.0f);

    }
    public boolean setBarApos(float value)
    {
        SharedPreferences.Editor edit = getEditor();
        edit.putFloat(PrefKeys.barA.toString(), value);
        return edit.commit();
    }

    public float getBarBpos()
    {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        return pref.getFloat(PrefKeys.barB.toString(), 0.0f);

    }
    public boolean setBarBpos(float value)
    {
        SharedPreferences.Editor edit = getEditor();
        edit.putFloat(PrefKeys.barB.toString(), value);
        return edit.commit();
    }

    /**
     * Backed by the key version, default 0.
     */
    public int getOFIXversion()
    {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        return pref.getInt(PrefKeys.version.toString(), 0);

    }
    public boolean setOFIXversion(int value)
    {
        SharedPreferences.Editor edit = getEditor();
        edit.putInt(PrefKeys.version.toString(), value);
        return edit.commit();

    }

    /**
     * Int flag under ghost, returning 0 when unset.
     */
    public int getGhostFlag()
    {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        return pref.getInt(PrefKeys.ghost.toString(), 0);

    }
    public boolean setGhostFlag(int value)
    {
        SharedPreferences.Editor edit = getEditor();
        edit.putInt(PrefKeys.ghost.toString(), value);
        return edit.commit();

    }


    /**
     * The eleven cumulative slots use keys cumul1 to cumul11, one float each with default 0.0f;
     * there is no array form, so each slot needs its own pair.
     */
    public boolean setCumulateLoss1(float value)
    {
        SharedPreferences.Editor edit = getEditor();
        edit.putFloat(PrefKeys.cumul1.toString(), value);
        return edit.commit();
    }

    public float getCumulateLoss1()
    {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        return pref.getFloat(PrefKeys.cumul1.toString(), 0.0f);

    }

    public boolean setCumulateLoss2(float value)
    {
        SharedPreferences.Editor edit = getEditor();
        edit.putFloat(PrefKeys.cumul2.toString(), value);
        return edit.commit();
    }

    public float getCumulateLoss2()
    {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        return pref.getFloat(PrefKeys.cumul2.toString(), 0.0f);

    }

    public boolean setCumulateLoss3(float value)
    {
        SharedPreferences.Editor edit = getEditor();
        edit.putFloat(PrefKeys.cumul3.toString(), value);
        return edit.commit();
    }

    public float getCumulateLoss3()
    {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        return pref.getFloat(PrefKeys.cumul3.toString(), 0.0f);

    }

    public boolean setCumulateLoss4(float value)
    {
        SharedPreferences.Editor edit = getEditor();
        edit.putFloat(PrefKeys.cumul4.toString(), value);
        return edit.commit();
    }

    public float getCumulateLoss4()
    {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        return pref.getFloat(PrefKeys.cumul4.toString(), 0.0f);

    }

    public boolean setCumulateLoss5(float value)
    {
        SharedPreferences.Editor edit = getEditor();
        edit.putFloat(PrefKeys.cumul5.toString(), value);
        return edit.commit();
    }

    public float getCumulateLoss5()
    {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        return pref.getFloat(PrefKeys.cumul5.toString(), 0.0f);

    }

    public boolean setCumulateLoss6(float value)
    {
        SharedPreferences.Editor edit = getEditor();
        edit.putFloat(PrefKeys.cumul6.toString(), value);
        return edit.commit();
    }

    public float getCumulateLoss6()
    {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        return pref.getFloat(PrefKeys.cumul6.toString(), 0.0f);

    }

    public boolean setCumulateLoss7(float value)
    {
        SharedPreferences.Editor edit = getEditor();
        edit.putFloat(PrefKeys.cumul7.toString(), value);
        return edit.commit();
    }

    public float getCumulateLoss7()
    {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        return pref.getFloat(PrefKeys.cumul7.toString(), 0.0f);

    }

    public boolean setCumulateLoss8(float value)
    {
        SharedPreferences.Editor edit = getEditor();
        edit.putFloat(PrefKeys.cumul8.toString(), value);
        return edit.commit();
    }

    public float getCumulateLoss8()
    {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        return pref.getFloat(PrefKeys.cumul8.toString(), 0.0f);

    }

    public boolean setCumulateLoss9(float value)
    {
        SharedPreferences.Editor edit = getEditor();
        edit.putFloat(PrefKeys.cumul9.toString(), value);
        return edit.commit();
    }

    public float getCumulateLoss9()
    {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        return pref.getFloat(PrefKeys.cumul9.toString(), 0.0f);

    }

    public boolean setCumulateLoss10(float value)
    {
        SharedPreferences.Editor edit = getEditor();
        edit.putFloat(PrefKeys.cumul10.toString(), value);
        return edit.commit();
    }

    public float getCumulateLoss10()
    {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        return pref.getFloat(PrefKeys.cumul10.toString(), 0.0f);

    }

    public boolean setCumulateLoss11(float value)
    {
        SharedPreferences.Editor edit = getEditor();
        edit.putFloat(PrefKeys.cumul11.toString(), value);
        return edit.commit();
    }
    public float getCumulateLoss11()
    {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        return pref.getFloat(PrefKeys.cumul11.toString(), 0.0f);

    }

    /**
     * Int under busyChk, returning 0 until set.
     */
    public boolean setBusyCheck(int value)
    {
        SharedPreferences.Editor edit = getEditor();
        edit.putInt(PrefKeys.busyChk.toString(), value);
        return edit.commit();
    }

    public int getBusyCheck()
    {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        return pref.getInt(PrefKeys.busyChk.toString(), 0);
    }

    /**
     * Stored as an int under the passw key, default 0.
     */
    public boolean setPwFlag(int value)
    {
        SharedPreferences.Editor edit = getEditor();
        edit.putInt(PrefKeys.passw.toString(), value);
        return edit.commit();
    }

    public int getPwFlag()
    {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        return pref.getInt(PrefKeys.passw.toString(), 0);
    }

    /**
     * Int under entpassw, default 0, independent of passw.
     */
    public boolean setEnterPW(int value)
    {
        SharedPreferences.Editor edit = getEditor();
        edit.putInt(PrefKeys.entpassw.toString(), value);
        return edit.commit();
    }

    public int getEnterPW()
    {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        return pref.getInt(PrefKeys.entpassw.toString(), 0);
    }

    /**
     * Int under minpw, default 0, independent of the passw and entpassw keys.
     */
    public boolean setMinionPW(int value)
    {
        SharedPreferences.Editor edit = getEditor();
        edit.putInt(PrefKeys.minpw.toString(), value);
        return edit.commit();
    }

    public int getMinionPW()
    {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        return pref.getInt(PrefKeys.minpw.toString(), 0);
    }
}
