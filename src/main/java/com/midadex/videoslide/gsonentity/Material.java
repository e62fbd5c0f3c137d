package com.midadex.videoslide.gsonentity;

import com.torberio.fontsdk.model.FontInfo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One entry of a material store list ("materiallist" in the server reply). Field names are the
 * JSON keys. adType and font are set on the client: adType 0 is a plain row, 1 and 2 mark the
 * ad rows that the lists insert, and font carries the font SDK entry of the font store.
 */
public class Material implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String material_name;
	private int material_type;
	private String material_icon;
	private String material_pic;
	private String material_paper;
	private String material_detail;
	private String pub_time;
	private int is_new;
	private int is_pro;
	private int is_ver_update;
	private int ver_code;
	private int file_size;
	private double price;
	private int material_sort;
	/** The material's file list. Only handed on as JSON to the download record. */
	private ArrayList<Object> itemlist;
	public int music_id;
	private String audioPath;
	private int adType;
	private FontInfo font;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getMaterial_name() {
		return material_name;
	}

	public int getMaterial_type() {
		return material_type;
	}

	public String getMaterial_icon() {
		return material_icon;
	}

	public void setMaterial_icon(String material_icon) {
		this.material_icon = material_icon;
	}

	public String getMaterial_pic() {
		return material_pic;
	}

	public void setMaterial_pic(String material_pic) {
		this.material_pic = material_pic;
	}

	public String getMaterial_paper() {
		return material_paper;
	}

	public String getMaterial_detail() {
		return material_detail;
	}

	public String getPub_time() {
		return pub_time;
	}

	public int getIs_new() {
		return is_new;
	}

	public void setIs_new(int is_new) {
		this.is_new = is_new;
	}

	public int getIs_pro() {
		return is_pro;
	}

	public int getIs_ver_update() {
		return is_ver_update;
	}

	public int getVer_code() {
		return ver_code;
	}

	public void setVer_code(int ver_code) {
		this.ver_code = ver_code;
	}

	public int getFile_size() {
		return file_size;
	}

	public double getPrice() {
		return price;
	}

	public int getMaterial_sort() {
		return material_sort;
	}

	public ArrayList<Object> getItemlist() {
		return itemlist;
	}

	public int getMusic_id() {
		return music_id;
	}

	public String getAudioPath() {
		return audioPath;
	}

	public void setAudioPath(String audioPath) {
		this.audioPath = audioPath;
	}

	public int getAdType() {
		return adType;
	}

	public void setAdType(int adType) {
		this.adType = adType;
	}

	public FontInfo getFont() {
		return font;
	}

	public void setFont(FontInfo font) {
		this.font = font;
	}
}
