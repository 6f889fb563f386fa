// Stands in for the maker's BodyPartData: a named polygon region of the floor plan (coords "x1,y1,x2,y2,...").
package com.wellebex.medclientengine.object;

import com.medutilities.JsonUtils;

import org.json.JSONObject;

public class BodyPartData {

	public String ID;
	public String name;
	/** x1, y1, x2, y2, ... in pixels of the floor plan bitmap. */
	public float[] points = new float[0];

	private BodyPartData() {
	}

	/** The region as passed to onBodyPartClicked: {"id", "name"}. */
	public BodyPartData(JSONObject json) {
		ID = JsonUtils.getStr(json, "id");
		name = JsonUtils.getStr(json, "name");
	}

	/** Parses "x1,y1,x2,y2,..."; an odd last number and unreadable text are ignored. */
	public static BodyPartData fromString(String coords) {
		BodyPartData data = new BodyPartData();
		if (coords == null) {
			return data;
		}
		String[] parts = coords.split("[,\\s]+");
		float[] p = new float[parts.length / 2 * 2];
		try {
			for (int i = 0; i < p.length; i++) {
				p[i] = Float.parseFloat(parts[i].trim());
			}
			data.points = p;
		} catch (NumberFormatException e) {
		}
		return data;
	}

	/** Whether (x, y) lies inside the polygon (even-odd rule). */
	public boolean contains(float x, float y) {
		boolean in = false;
		int n = points.length / 2;
		for (int i = 0, j = n - 1; i < n; j = i++) {
			float xi = points[2 * i], yi = points[2 * i + 1], xj = points[2 * j], yj = points[2 * j + 1];
			if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi) {
				in = !in;
			}
		}
		return in;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		JsonUtils.put(json, "id", ID);
		JsonUtils.put(json, "name", name);
		return json;
	}
}
