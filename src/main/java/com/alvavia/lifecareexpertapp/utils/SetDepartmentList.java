/*
 * Loads departments from an XML asset chosen by locale, using ParserDepartments. Each Department
 * is turned into a string map keyed by field name, and the maps are collected in a list for code
 * that works with lists of maps.
 */
package com.alvavia.lifecareexpertapp.utils;

import android.content.Context;

import com.alvavia.lifecareexpertapp.entity.Department;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 设置科室类别
 * 
 */
public class SetDepartmentList {
	/**
	 * This list lives across calls, so a second setDepartments call appends the same departments
	 * again.
	 */
	List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	HashMap<String, String> map = new HashMap<String, String>();
	private List<Department> departments;
	Context context;

	public SetDepartmentList(Context context) {
		this.context = context;
	}

	public List<HashMap<String, String>> setDepartments() {

		try {
			Locale locale = Locale.getDefault();
			locale.getLanguage(); // 两位小写 zh en
			// The file is chosen by country only. "hk" and "us" get their own files, and every
			// other country, including an empty one, falls back to department.xml.
			String country = locale.getCountry().toLowerCase();

			InputStream inputStream = null;
			if (country.equals("hk")) {
				inputStream = context.getAssets().open("departmentHK.xml");
			} else if (country.equals("us")) {
				inputStream = context.getAssets().open("departmentEN.xml");
			} else {
				inputStream = context.getAssets().open("department.xml");
			}

			ParserDepartments parser = new ParserDepartments();
			departments = parser.parse(inputStream);
			for (Department department : departments) {

				// A new map for each department keeps the list entries from sharing one mutable
				// instance.
				map = new HashMap<String, String>();
				map.put("departmentId", department.getDepartmentId());
				map.put("departmentName", department.getDepartmentName());
				map.put("introduction", department.getIntroduction());
				map.put("parentId", department.getParentId());
				map.put("seq", department.getSeq());
				list.add(map);
			}
		} catch (Exception e) {
		}
		// Any failure while opening or parsing is swallowed, so the caller gets whatever was added
		// before it, which may be an empty list.
		return list;
	}
}
