/*
 * Records one answer option's position with two independent flags: whether it is currently chosen
 * and whether it has ever been chosen.
 */
package com.alvalor.meenginechallenge.bean;

import java.io.Serializable;

public class ChooseM implements Serializable {

	public int pos; // 选项位置
	public boolean isChoose; // 是否被选中
	public boolean hasChoose; // 是否被选过

	public ChooseM() {

	}

	public ChooseM(int pos, boolean isChoose, boolean hasChoose) {
		this.pos = pos;
		this.isChoose = isChoose;
		this.hasChoose = hasChoose;
	}

	@Override
	public String toString() {
		return "ChooseM [pos=" + pos + ", isChoose=" + isChoose
				+ ", hasChoose=" + hasChoose + "]";
	}

}
