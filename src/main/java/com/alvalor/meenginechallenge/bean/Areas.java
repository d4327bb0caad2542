/*
 * Wraps a list of areas, each a name and a code, with bounds-safe access: size() counts a null
 * list as empty, and get() returns a blank Area instead of failing.
 */
package com.alvalor.meenginechallenge.bean;

import java.util.ArrayList;

public class Areas
{
	public ArrayList<Area> AREAS; // 区域信息集合

	public int size() {
		return AREAS == null ? 0 : AREAS.size();
	}
	
	public Area get(int position) {
		return position < 0 || size() == 0 || position >= size() ? new Area() : AREAS.get(position);
	}

	public class Area {
		public String AREANAME; // 区域名称
		public String AREACODE; // 区域代码

		public Area() {

		}
		
		public Area(String AREANAME, String AREACODE) {
			this.AREANAME = AREANAME;
			this.AREACODE = AREACODE;
		}

		@Override
		public String toString() {
            return AREANAME;
		}
	}
}
