/*
 * Serializable pair of a display name and an int image value, with public fields and no behavior.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.hospital;

import java.io.Serializable;

public class AroundData implements Serializable {
	private static final long serialVersionUID = -5191926342094553920L;
	public String name;
	public int    image;
}
