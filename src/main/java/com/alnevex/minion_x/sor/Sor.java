package com.alnevex.minion_x.sor;

import com.alnevex.minion_x.common.CommonUtil;
import com.alnevex.minion_x.sor.KeyEvents.EventItemReal;
import com.alnevex.minion_x.sor.KeyEvents.KeyEventSubBlock;
import com.alnevex.minion_x.sor.MapParams.MapBlockInfo;

import java.io.Serializable;
import java.util.ArrayList;

/*
 * SOR contains blocks. 
 * So define the class with different blocks and call various set function to construct them
 *  
 */
public class Sor implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String MAP = "Map";
	public static final String GEN_PARAM = "GenParams";
	public static final String KEY_EVENT = "KeyEvents";
	public static final String FXD_PARAM = "FxdParams";
	public static final String LNK_PARAM = "LnkParams";
	public static final String SUP_PARAM = "SupParams";
	public static final String DATA_PTS = "DataPts";
	public static final String CK_SUM = "Cksum";
	public static final String USER_NAME = "UserName";
	private MapParams mapParams;
	private GenParams genParams;
	private KeyEvents keyParams;
	private SupParams supParams;
	private FxdParams fxdParams;
	private LnkParams lnkParams;
	private DataPts dataParams;
	private CheckSum chkSum;

	/**
	 * @return the mapParams
	 */
	public MapParams getMapParams() {
		return mapParams;
	}

	/**
	 * @param mapParams the mapParams to set
	 */
	public void setMapParams(MapParams mapParams) {
		this.mapParams = mapParams;
	}

	/**
	 * @return the genParams
	 */
	public GenParams getGenParams() {
		return genParams;
	}

	/**
	 * @param genParams the genParams to set
	 */
	public void setGenParams(GenParams genParams) {
		this.genParams = genParams;
	}

	/**
	 * @return the supParams
	 */
	public SupParams getSupParams() {
		return supParams;
	}

	/**
	 * @param supParams the supParams to set
	 */
	public void setSupParams(SupParams supParams) {
		this.supParams = supParams;
	}

	/**
	 * @return the fixedParams
	 */
	public FxdParams getFixedParams() {
		return fxdParams;
	}

	/**
	 * @param fxdParams the fixedParams to set
	 */
	public void setFixedParams(FxdParams fxdParams) {
		this.fxdParams = fxdParams;
	}

	/**
	 * @return the keyParams
	 */
	public KeyEvents getKeyParams() {
		return keyParams;
	}

	/**
	 * @param keyParams the keyParams to set
	 */
	public void setKeyParams(KeyEvents keyParams) {
		this.keyParams = keyParams;
	}

	/**
	 * @return the linkParams
	 */
	public LnkParams getLinkParams() {
		return lnkParams;
	}

	/**
	 * @param lnkParams the linkParams to set
	 */
	public void setLinkParams(LnkParams lnkParams) {
		this.lnkParams = lnkParams;
	}

	/**
	 * @return the dataParams
	 */
	public DataPts getDataParams() {
		return dataParams;
	}

	/**
	 * @param dataParams the dataParams to set
	 */
	public void setDataParams(DataPts dataParams) {
		this.dataParams = dataParams;
	}

	/**
	 * @return the chkSum
	 */
	public CheckSum getChkSum() {
		return chkSum;
	}

	/**
	 * @param chkSum the chkSum to set
	 */
	public void setChkSum(CheckSum chkSum) {
		this.chkSum = chkSum;
	}

	/**
	 * This constructor ignores the path and leaves every block null.
	 */
	public Sor(String SOR_FilePath) {
	}

	/**
	 * Parses a whole SOR byte array. The map block must come first, and the block bodies then
	 * follow in the order given by the map's entries.
	 */
	public Sor(byte[] sorSource) {

		MapParams map = new MapParams(sorSource); // SOR file always starts with "map"
		setMapParams(map);
		// Skips the map block using its declared size, so tread begins at the first listed block.
		byte[] tread = CommonUtil.removeByteArray(sorSource, 0, map.getMBS_SizeOfMap());

		// Blocks are matched by substring of the name. A block matching none of the branches is
		// skipped by its declared size, so the later blocks are parsed from their own offsets.
		for (MapBlockInfo bl : map.getBlockList()) {
			/*
			 * This is KEY loop examines blockIdentifier to call corresponding class function to parse blocks
			 * Every block takes a part of the input byte stream in it's parsing function & returns a class. These classes are the part of the SOR
			 */
			if (bl.get_id().contains(GEN_PARAM)) {
				GenParams genpa = new GenParams();
				// The block parser reads from the front of tread, and then the map's declared
				// size, not the bytes the parser actually used, is cut off.
				genpa.setParams(tread);
				tread = CommonUtil.removeByteArray(tread, 0, bl.getSize());
				setGenParams(genpa);
			}

			else if (bl.get_id().contains(SUP_PARAM)) {
				SupParams suppa = new SupParams();
				suppa.setParams(tread);
				tread = CommonUtil.removeByteArray(tread, 0, bl.getSize());
				setSupParams(suppa);
			}

			else if (bl.get_id().contains(FXD_PARAM)) {
				FxdParams fxdpa = new FxdParams();
				fxdpa.setParams(tread);
				tread = CommonUtil.removeByteArray(tread, 0, bl.getSize());
				setFixedParams(fxdpa);
			}

			else if (bl.get_id().contains(KEY_EVENT)) {
				KeyEvents keypa = new KeyEvents();

				// sampling rate derived from the first data spacing
				double dataSamplingRate = (1.0 / fxdParams.DS_dataSpacing.get(0).intValue());
				// For example, a data spacing of 100000 gives 1e-5 × 5e13 = 5e8.
				dataSamplingRate *= Math.pow(10, 14) / 2;
				keypa.setParams(tread, dataSamplingRate);
				tread = CommonUtil.removeByteArray(tread, 0, bl.getSize());
				setKeyParams(keypa);

			}

			else if (bl.get_id().contains(LNK_PARAM)) {
				LnkParams lnkpa = new LnkParams();
				lnkpa.setParams(tread);
				tread = CommonUtil.removeByteArray(tread, 0, bl.getSize());
				setLinkParams(lnkpa);
			}

			else if (bl.get_id().contains(DATA_PTS)) {
				DataPts dtp = new DataPts();
				dtp.setParams(tread);
				tread = CommonUtil.removeByteArray(tread, 0, bl.getSize());
				setDataParams(dtp);
			}

			else if (bl.get_id().contains(CK_SUM)) {
				CheckSum chkmp = new CheckSum();
				chkmp.setParams(tread);
				tread = CommonUtil.removeByteArray(tread, 0, bl.getSize());
				setChkSum(chkmp);
			}

			else {
				tread = CommonUtil.removeByteArray(tread, 0, bl.getSize());
			}

		}
	}

	// ------------Formatting Sor events for Read panel 'events' table --------
	/**
	 * @return A list of event
	 */
	public ArrayList<EventItemReal> getEventListForRead() {
		// With no key-event block this returns an empty list rather than null.
		ArrayList<EventItemReal> evtList = new ArrayList<EventItemReal>();

		KeyEvents evt = getKeyParams();
		if (null == evt) {
			return evtList;
		}
		ArrayList<KeyEventSubBlock> keyEvtList = evt.getKeyEventList();
		for (KeyEventSubBlock e : keyEvtList) {
			// Event time is multiplied by 100 before conversion, and this needs the
			// fixed-parameter block for the group index.
			double loc = CommonUtil.time_psToDistance_km(e.getEPT_evnetPropagationTime() * 100.0, getFixedParams().getGI_groupIndex());
			// Reflectance and loss are stored in thousandths, so 1500 becomes 1.5.
			float er = e.getER_eventReflectance() / 1000f;
			float el = e.getEL_eventLoss() / 1000f;

			EventItemReal eImpl = evt.getEventItemReal();
			eImpl.setEventLocationKm((float) loc);
			eImpl.setEventReflect(er);
			eImpl.setEventLoss(el);
			eImpl.setEventType(e.getEC_eventCodeForRead());
			eImpl.setEventTechnique(e.getLMT_lossMeasureTech());
			eImpl.setEventCmt(e.getCMT_comment());
			evtList.add(eImpl);
		}
		return evtList;
	}

}
