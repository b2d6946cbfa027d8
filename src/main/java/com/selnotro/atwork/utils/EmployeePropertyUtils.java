/*
 * Reads an employee's contact values, emails or phones, by walking employee.dataSchemaList, where
 * each item names a type and a property. For each item of a wanted type, the value comes from a
 * public Employee field of that name read by reflection. When no such field exists, it comes from
 * the matching record in employee.properties. Lookups that miss give null rather than throwing.
 */
package com.selnotro.atwork.utils;

import android.support.annotation.NonNull;

import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.Employee.DataSchemaType;
import com.selnotro.atwork.infrastructure.model.employee.ContactInfoItem;
import com.selnotro.atwork.infrastructure.model.employee.EmployeePropertyRecord;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;
import com.selnotro.atwork.infrastructure.utils.StringUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class EmployeePropertyUtils {

	public static boolean hasField(String property) {
		return getField(property) != null;
	}

	/**
	 * Class.getField finds only public fields, inherited ones included. A miss prints the
	 * NoSuchFieldException stack trace and returns null, so hasField on an unknown name also logs
	 * a trace.
	 */
	public static Field getField(String property) {
		Field field = null;
		try {
			field = Employee.class.getField(property);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}

		return field;
	}


	/**
	 * Resolves the field again on every call. Returns null when the field is missing, its value is
	 * null or access fails.
	 */
	public static Object getFieldValue(String property, Employee employee) {

		Object value = null;
		try {
			Field field = getField(property);

			if(null != field) {
				value = field.get(employee);
			}

		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		return value;
	}

	public static List<String> getEmailList(Employee employee) {

		List<String> emailList = new ArrayList<>();

		collectValues(employee, emailList, DataSchemaType.EMAIL);

		return emailList;
	}

	public static List<String> getPhoneList(Employee employee) {
		List<String> phoneList = new ArrayList<>();

		collectValues(employee, phoneList, DataSchemaType.MOBILE_PHONE, DataSchemaType.TEL_PHONE);

		return phoneList;
	}


	private static void collectValues(Employee employee, List<String> list, @NonNull String... dataSchemaType) {

		if(!CollectionUtils.isEmpty(employee.dataSchemaList)) {

			for(ContactInfoItem dataSchemaItem : employee.dataSchemaList) {
				boolean isFlagType = false;
				// Types match case-insensitively against any of the given types. There is no early
				// break, so the remaining types are still compared.
				for(String item : dataSchemaType) {
					if(item.equalsIgnoreCase(dataSchemaItem.type)) {
						isFlagType = true;
					}
				}

				if(isFlagType) {

					if(hasField(dataSchemaItem.mProperty)) {

						Object value = getFieldValue(dataSchemaItem.mProperty, employee);

						if(null != value) {
							// The cast assumes the field holds a String; any other type throws
							// ClassCastException. Field values are added whenever they are
							// non-null, even if empty, unlike record values below.
							list.add((String)value);
						}

					} else {
						EmployeePropertyRecord prop = findProperty(employee, dataSchemaItem.mProperty);
						if(null != prop) {
							String propValue = prop.mValue;
							if(!StringUtils.isEmpty(propValue)) {
								list.add(propValue);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Each non-null record visited, up to and including the match, gets mEmployeeId set from
	 * employee.id as a side effect. Names match ignoring case and the first match wins; a null
	 * property name throws once a non-null record is reached.
	 */
	public static EmployeePropertyRecord findProperty(Employee employee, String property) {

		if (!CollectionUtils.isEmpty(employee.properties)) {

			for (EmployeePropertyRecord prop : employee.properties) {
				if (prop != null) {
					prop.mEmployeeId = String.valueOf(employee.id);

					if (property.equalsIgnoreCase(prop.mProperty)) {
						return prop;
					}
				}
			}
		}

		return null;
	}
}
