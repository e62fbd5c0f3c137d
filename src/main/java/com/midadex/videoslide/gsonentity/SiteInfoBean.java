package com.midadex.videoslide.gsonentity;

import java.io.Serializable;

/**
 * Download record of one store material: where it comes from, where it goes, the material's
 * store data, and the progress of the transfer. The material lists build it and hand it to the
 * download manager, which fills downloadLength and state as it works.
 */
public class SiteInfoBean implements Serializable {
	private static final long serialVersionUID = 1L;

	public String sURL;
	public String sFilePath;
	public String sFileName;
	public int nSplitter;
	public String materialName;
	public String materialIcon;
	public int materialID;
	public int musicID;
	public int materialType;
	public int materialOldVerCode;
	public int materialVerCode;
	public double materialPrice;
	public String materialPaper;
	public String materialDetail;
	public String materialPubTime;
	public int materialIsNew;
	public String materialPic;
	public int materialSort;
	/** The material's item list as JSON. */
	public String materialItemList;
	public int fileSize;
	/** Download state; 6 marks an interrupted download that the next click resumes. */
	public int state;
	public int downloadType;
	public String musicPath;
	public String zipPath;
	public String unzipPath;
	/** "supdate" for an update of an installed material, else "". */
	public String fileExtName;
	public int downloadLength;

	public SiteInfoBean(String sURL, String sFilePath, String sFileName, int nSplitter,
			String materialName, String materialIcon, int materialID, int musicID,
			int materialType, int materialOldVerCode, int materialVerCode, double materialPrice,
			String materialPaper, String materialDetail, String materialPubTime,
			int materialIsNew, String materialPic, int materialSort, String materialItemList,
			int fileSize, int state, int downloadType, String musicPath, String zipPath,
			String unzipPath, String fileExtName) {
		this.sURL = sURL;
		this.sFilePath = sFilePath;
		this.sFileName = sFileName;
		this.nSplitter = nSplitter;
		this.materialName = materialName;
		this.materialIcon = materialIcon;
		this.materialID = materialID;
		this.musicID = musicID;
		this.materialType = materialType;
		this.materialOldVerCode = materialOldVerCode;
		this.materialVerCode = materialVerCode;
		this.materialPrice = materialPrice;
		this.materialPaper = materialPaper;
		this.materialDetail = materialDetail;
		this.materialPubTime = materialPubTime;
		this.materialIsNew = materialIsNew;
		this.materialPic = materialPic;
		this.materialSort = materialSort;
		this.materialItemList = materialItemList;
		this.fileSize = fileSize;
		this.state = state;
		this.downloadType = downloadType;
		this.musicPath = musicPath;
		this.zipPath = zipPath;
		this.unzipPath = unzipPath;
		this.fileExtName = fileExtName;
	}

	public String getMusicPath() {
		return musicPath;
	}

	/** Progress in tenths of a percent (0..1000); 0 while the size is unknown. */
	public int getProgress() {
		if (fileSize <= 0) {
			return 0;
		}
		return (int) (downloadLength * 1000L / fileSize);
	}

	/** Whole percent, as shown before a "%" sign. */
	public String getProgressText() {
		return String.valueOf(getProgress() / 10);
	}
}
