/*
 * A notebook record that CommonUtils saves and loads as part of a whole list through Java
 * serialization, so every field is written with it, including the selectedRmv mark.
 */
package com.ixnelio.notebook.util;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One notebook. innerPager holds the paths of its page photos; it stays null for the letter
 * headers of the list view.
 */
public class Book implements Serializable {
	/**
	 * Fixed, so lists saved earlier can still be read while the class's shape stays compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String name;
	private String type;
	/**
	 * A drawable resource id for the cover.
	 */
	private int coverPager;
	private long createTime;
	/**
	 * This class does not keep it in step with innerPager; callers set both.
	 */
	private int pagerNum;
	private ArrayList<String> innerPager;
	/**
	 * Marks a book chosen for deletion in the list's selection mode.
	 */
	private boolean selectedRmv;
	private String pinYinName;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getCoverPager() {
		return coverPager;
	}

	public void setCoverPager(int coverPager) {
		this.coverPager = coverPager;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public int getPagerNum() {
		return pagerNum;
	}

	public void setPagerNum(int pagerNum) {
		this.pagerNum = pagerNum;
	}

	public ArrayList<String> getInnerPager() {
		return innerPager;
	}

	public void setInnerPager(ArrayList<String> innerPager) {
		this.innerPager = innerPager;
	}

	public boolean isSelectedRmv() {
		return selectedRmv;
	}

	public void setSelectedRmv(boolean selectedRmv) {
		this.selectedRmv = selectedRmv;
	}

	public String getPinYinName() {
		return pinYinName;
	}

	public void setPinYinName(String pinYinName) {
		this.pinYinName = pinYinName;
	}
}
