package com.alnevex.minion_x.sor;

import com.alnevex.minion_x.common.CommonUtil;

import java.util.ArrayList;

/**
 * Holds the map block, which lists the other blocks with their names, revisions and sizes in file
 * order.
 */
public class MapParams {

	public String MBID_blockId = "";
	public short MRN_revisionNo;
	public int MBS_SizeOfMap;
	public short NB_numberOfBlocks;

	public ArrayList<MapBlockInfo> blockList = new ArrayList<MapBlockInfo>();

	/**
	 * @return the mBID_blockId
	 */
	public String getMBID_blockId() {
		return MBID_blockId;
	}

	/**
	 * @param mBID_blockId the mBID_blockId to set
	 */
	public void setMBID_blockId(String mBID_blockId) {
		MBID_blockId = mBID_blockId;
	}

	/**
	 * @return the mRN_revisionNo
	 */
	public int getMRN_revisionNo() {
		return MRN_revisionNo;
	}

	/**
	 * @param mRN_revisionNo the mRN_revisionNo to set
	 */
	public void setMRN_revisionNo(short mRN_revisionNo) {
		MRN_revisionNo = mRN_revisionNo;
	}

	/**
	 * @return the mBS_SizeOfMap
	 */
	public int getMBS_SizeOfMap() {
		return MBS_SizeOfMap;
	}

	/**
	 * @param mBS_SizeOfMap the mBS_SizeOfMap to set
	 */
	public void setMBS_SizeOfMap(int mBS_SizeOfMap) {
		MBS_SizeOfMap = mBS_SizeOfMap;
	}

	/**
	 * @return the nB_numberOfBlocks
	 */
	public int getNB_numberOfBlocks() {
		return NB_numberOfBlocks;
	}

	/**
	 * @param nB_numberOfBlocks the nB_numberOfBlocks to set
	 */
	public void setNB_numberOfBlocks(short nB_numberOfBlocks) {
		NB_numberOfBlocks = nB_numberOfBlocks;
	}

	/**
	 * @return the blockList
	 */
	public ArrayList<MapBlockInfo> getBlockList() {
		return blockList;
	}

	/**
	 * @param rl the blockList to set
	 */
	public void setBlockList(ArrayList<MapBlockInfo> rl) {
		this.blockList = rl;
	}

	public MapParams() {

	}

	public MapParams(byte[] byteSrc) {
		setRecvParams(byteSrc);
	}

	/**
	 * Parses the map header: identifier, 2-byte revision, 4-byte map size and 2-byte block count,
	 * then one entry per listed block. Truncated input throws IndexOutOfBoundsException.
	 */
	public boolean setRecvParams(byte[] byteSrc) {

		try {

			int endIndex = CommonUtil.indexOfNull(byteSrc);// Every block has a header for block identifier and revision
			byte[] byteMapBlockId = CommonUtil.subBytes(byteSrc, 0, endIndex);
			String srcMapBlkId = CommonUtil.convertByteToString(byteMapBlockId);
			byteSrc = CommonUtil.removeByteArray(byteSrc, 0, endIndex + 1);

			endIndex = 2;
			byte[] byteRev = CommonUtil.subBytes(byteSrc, 0, endIndex);
			short shortrev = CommonUtil.convertByteArrayToShort(byteRev);
			byteSrc = CommonUtil.removeByteArray(byteSrc, 0, endIndex);

			endIndex = 4;
			byte[] byteSize = CommonUtil.subBytes(byteSrc, 0, endIndex);
			int intsize = CommonUtil.convertByteArrayToInt(byteSize);
			byteSrc = CommonUtil.removeByteArray(byteSrc, 0, endIndex);

			endIndex = 2;
			byte[] byteNumBlocks = CommonUtil.subBytes(byteSrc, 0, endIndex);
			short shortNumBlocks = CommonUtil.convertByteArrayToShort(byteNumBlocks);
			byteSrc = CommonUtil.removeByteArray(byteSrc, 0, endIndex);

			setMBID_blockId(srcMapBlkId);
			setMRN_revisionNo(shortrev);
			setMBS_SizeOfMap(intsize);
			setNB_numberOfBlocks(shortNumBlocks);

			ArrayList<MapBlockInfo> listMyBlockList = new ArrayList<MapBlockInfo>();

			// The stored count includes the map block itself, so only count - 1 entries follow.
			// For example, a count of 9 reads 8 entries. A count of 0 or 1 reads none.
			for (int i = 0; i < shortNumBlocks - 1; i++) {
				// the later blocks will contain the actual bytes. Find the start of
				// each block and the block size to analyze the block

				endIndex = CommonUtil.indexOfNull(byteSrc);
				byte[] byteMyBlockId = CommonUtil.subBytes(byteSrc, 0, endIndex);
				String myBlkId = CommonUtil.convertByteToString(byteMyBlockId);
				byteSrc = CommonUtil.removeByteArray(byteSrc, 0, endIndex + 1);

				endIndex = 2;
				byte[] byte_RevNo = CommonUtil.subBytes(byteSrc, 0, endIndex);
				short short_RevNo = CommonUtil.convertByteArrayToShort(byte_RevNo);
				byteSrc = CommonUtil.removeByteArray(byteSrc, 0, endIndex);

				endIndex = 4;
				byte[] byte_Size = CommonUtil.subBytes(byteSrc, 0, endIndex);
				int int_Size = CommonUtil.convertByteArrayToInt(byte_Size);
				byteSrc = CommonUtil.removeByteArray(byteSrc, 0, endIndex);

				MapBlockInfo myBlockInfo = new MapBlockInfo();
				myBlockInfo.set_id(myBlkId);
				myBlockInfo.setRevNo(short_RevNo);
				myBlockInfo.setSize(int_Size);

				listMyBlockList.add(myBlockInfo);

			}
			setBlockList(listMyBlockList);
			return true;
		}
		catch (IndexOutOfBoundsException e) {
			throw e;
		}
	}

	/**
	 * Static nested class, so Sor can build entries without a MapParams instance.
	 */
	public static class MapBlockInfo {
		public String BlockName = "";
		public short Revision = 0;
		public int SizeOfBlock = 0;

		/**
		 * @return the _id
		 */
		public String get_id() {
			return BlockName;
		}

		/**
		 * @param _id the _id to set
		 */
		public void set_id(String _id) {
			this.BlockName = _id;
		}

		/**
		 * @return the revNo
		 */
		public int getRevNo() {
			return Revision;
		}

		/**
		 * @param revNo the revNo to set
		 */
		public void setRevNo(short revNo) {
			this.Revision = revNo;
		}

		/**
		 * @return the size
		 */
		public int getSize() {
			return SizeOfBlock;
		}

		/**
		 * @param size the size to set
		 */
		public void setSize(int size) {
			this.SizeOfBlock = size;
		}
	}
}
