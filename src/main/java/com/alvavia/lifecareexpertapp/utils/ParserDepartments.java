/*
 * Reads department records from an XML stream with a pull parser. It creates a Department at each
 * department start tag, fills it from the child elements, and adds it to the list at the matching
 * end tag. Child elements outside a department are skipped because department is null there, and
 * unknown children inside one are read and dropped. The stream is closed once parsing reaches the
 * end of the document.
 */
package com.alvavia.lifecareexpertapp.utils;

import android.util.Xml;

import com.alvavia.lifecareexpertapp.entity.Department;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 解析 assets 中的科室文件：根元素下每个 &lt;department&gt; 含 departmentId、departmentName、
 * introduction、parentId、seq 子元素。
 */
public class ParserDepartments {

	public List<Department> parse(InputStream is) throws Exception {
		List<Department> departments = new ArrayList<Department>();
		Department department = null;
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, "UTF-8");
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG) {
				String name = parser.getName();
				if ("department".equals(name)) {
					department = new Department();
				} else if (department != null) {
					// nextText moves the parser to the child's end tag, so the next parser.next()
					// starts after it; a child holding nested elements makes nextText throw.
					String text = parser.nextText().trim();
					if ("departmentId".equals(name)) {
						department.setDepartmentId(text);
					} else if ("departmentName".equals(name)) {
						department.setDepartmentName(text);
					} else if ("introduction".equals(name)) {
						department.setIntroduction(text);
					} else if ("parentId".equals(name)) {
						department.setParentId(text);
					} else if ("seq".equals(name)) {
						department.setSeq(text);
					}
				}
			} else if (eventType == XmlPullParser.END_TAG && "department".equals(parser.getName())) {
				departments.add(department);
				department = null;
			}
			eventType = parser.next();
		}
		is.close();
		return departments;
	}
}
