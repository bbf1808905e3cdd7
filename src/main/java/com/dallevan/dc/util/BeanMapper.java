/*
 * Converts loosely typed maps, such as parsed JSON, into bean instances by reflection. mapToBean
 * creates the object, then for each declared field calls the public setter named set plus the
 * capitalized field name, passing the map value stored under the field name and converted to the
 * field's type. Nested beans recurse through mapObject, and lists of beans go through
 * mapObjectList and mapMapList, which call mapToBean per element. A conversion failure is printed
 * and that field is skipped, so a result can come back partly filled.
 */
package com.dallevan.dc.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressLint({ "DefaultLocale", "NewApi" })
@TargetApi(9)
public class BeanMapper {
	
	// Returns null for a null value; otherwise the value is treated as a string-keyed map and
	// converted by mapToBean.
	public static Object mapObject(Class<?> c, Object o) {
		Object result = null;
		if (o != null) {
			Map<String, Object> m = (Map<String, Object>) o;
			if (m != null) {
				result = mapToBean(c, m);
			}
		}
		return result;
	}

	@SuppressLint({ "DefaultLocale", "NewApi" })
	public static Object mapToBean(Class<?> cls, Map<String, Object> object) {
		Object result = null;
		if (object != null) {
			// getDeclaredFields covers only this class, so inherited fields are never set.
			Field[] fields = cls.getDeclaredFields();
			String attributeName;
			String setName;
			Class<?> type;
			try {
				// Needs an accessible no-argument constructor. If creation fails, the result stays
				// null, the loop below never runs, and null is returned.
				result = cls.newInstance();
			} catch (InstantiationException e1) {
				e1.printStackTrace();
			} catch (IllegalAccessException e1) {
				e1.printStackTrace();
			}
			for (int i = 0; result != null && i < fields.length; i++) {
				Field field = fields[i];
				attributeName = field.getName();

				// For example, the field stationId gives the setter setStationId.
				setName = "set" + attributeName.substring(0, 1).toUpperCase() + attributeName.substring(1);

				type = field.getType();
				try {
					// hasMethod matches by name only. If the setter's parameter type differs from
					// the field type, getMethod below throws NoSuchMethodException, which is
					// caught, and the field is skipped.
					if (hasMethod(cls, setName)) {
						if (field.getType() == String.class) {
							Method setMethod = cls.getMethod(setName, type);
							// String.valueOf turns a missing or null map value into the text null,
							// which is why the checks compare against null ignoring case; such
							// values become an empty string.
							String obj = String.valueOf(object.get(attributeName));
							if (obj != null && !obj.isEmpty() && !obj.equalsIgnoreCase("null")) {
								setMethod.invoke(result, String.valueOf(object.get(attributeName)));

							} else {
								setMethod.invoke(result, "");
							}

						} else if (type == Integer.class || type == int.class) {
							Method setMethod = cls.getMethod(setName, type);
							String obj = String.valueOf(object.get(attributeName));
							// A missing, empty or null value sets 0. Text that does not parse,
							// such as 12.5, throws NumberFormatException, which is an
							// IllegalArgumentException and is caught below, so the field keeps its
							// default.
							if (obj != null && !obj.isEmpty() && !obj.equalsIgnoreCase("null")) {
								setMethod.invoke(result, Integer.parseInt(String.valueOf(object.get(attributeName))));

							} else {
								setMethod.invoke(result, 0);
							}

						} else if (type == Boolean.class || type == boolean.class) {
							Method setMethod = cls.getMethod(setName, type);
							String obj = String.valueOf(object.get(attributeName));
							if (obj != null && !obj.isEmpty() && !obj.equalsIgnoreCase("null")) {
								// parseBoolean gives true only for the text true in any case; any
								// other text, such as 1 or yes, sets false.
								setMethod.invoke(result, Boolean.parseBoolean(String.valueOf(object.get(attributeName))));

							} else {
								setMethod.invoke(result, false);
							}
						} else if (type == Short.class || type == short.class) {
							Method setMethod = cls.getMethod(setName, type);
							String obj = String.valueOf(object.get(attributeName));
							if (obj != null && !obj.isEmpty() && !obj.equalsIgnoreCase("null")) {
								setMethod.invoke(result, Short.parseShort(String.valueOf(object.get(attributeName))));

							} else {
								setMethod.invoke(result, (short) 0);
							}

						} else if (type == Long.class || type == long.class) {
							Method setMethod = cls.getMethod(setName, type);
							String obj = String.valueOf(object.get(attributeName));
							if (obj != null && !obj.isEmpty() && !obj.equalsIgnoreCase("null")) {
								setMethod.invoke(result, Long.parseLong(String.valueOf(object.get(attributeName))));

							} else {
								setMethod.invoke(result, 0L);
							}

						} else if (type == Double.class || type == double.class) {
							Method setMethod = cls.getMethod(setName, type);
							String obj = String.valueOf(object.get(attributeName));
							if (obj != null && !obj.isEmpty() && !obj.equalsIgnoreCase("null")) {
								setMethod.invoke(result, Double.parseDouble(String.valueOf(object.get(attributeName))));

							} else {
								setMethod.invoke(result, 0.0);
							}

						} else if (type == Float.class || type == float.class) {
							Method setMethod = cls.getMethod(setName, type);
							String obj = String.valueOf(object.get(attributeName));
							if (obj != null && !obj.isEmpty() && !obj.equalsIgnoreCase("null")) {
								setMethod.invoke(result, Float.parseFloat(String.valueOf(object.get(attributeName))));

							} else {
								setMethod.invoke(result, 0.0F);
							}

						} else if (type == BigInteger.class) {
							Method setMethod = cls.getMethod(setName, type);
							// BigInteger and BigDecimal get no default for a missing value: a null
							// value becomes the text null, fails to parse and is caught, which
							// leaves the field unset.
							setMethod.invoke(result, BigInteger.valueOf(Long.parseLong(String.valueOf(object.get(attributeName)))));

						} else if (type == BigDecimal.class) {
							Method setMethod = cls.getMethod(setName, type);

							setMethod.invoke(result, new BigDecimal(String.valueOf(object.get(attributeName))));

						} else if (type == Date.class) {
							Method setMethod = cls.getMethod(setName, type);
							// Only the three java.sql date types are converted; a plain Date, a
							// string or a number in the map leaves the field unset.
							if (object.get(attributeName) instanceof java.sql.Date) {
								java.sql.Date tmpDate = (java.sql.Date) object.get(attributeName);
								setMethod.invoke(result, new Date(tmpDate.getTime()));
							} else if (object.get(attributeName) instanceof Time) {
								Time tmpTime = (Time) object.get(attributeName);
								setMethod.invoke(result, new Date(tmpTime.getTime()));
							} else if (object.get(attributeName) instanceof Timestamp) {
								Timestamp tmpTimestamp = (Timestamp) object.get(attributeName);

								setMethod.invoke(result, new Date(tmpTimestamp.getTime()));
							}

						} else if (type == List.class) {
							Type genericType = field.getGenericType();
							ParameterizedType pt = (ParameterizedType) genericType;
							// A list of a class outside the java. packages, such as
							// List<StationBean>, is mapped element by element into beans. A list
							// of JDK types, such as List<String>, is passed through as it is.
							if (pt.getActualTypeArguments()[0] instanceof Class
									&& !((Class<?>) pt.getActualTypeArguments()[0]).getName().startsWith("java.")) {
								Class<?> listType = (Class<?>) pt.getActualTypeArguments()[0];
								Method setMethod = cls.getMethod(setName, type);

								setMethod.invoke(result, mapObjectList(listType, object.get(attributeName)));
							} else {
								Method setMethod = cls.getMethod(setName, type);

								setMethod.invoke(result, object.get(attributeName));
							}

						} else if (type == Object.class) {
							Method setMethod = cls.getMethod(setName, type);
							setMethod.invoke(result, object.get(attributeName));
						} else if (type == Map.class) {
							Method setMethod = cls.getMethod(setName, type);
							setMethod.invoke(result, (Map<String, Object>) object.get(attributeName));
						} else {
							// Any other field type is treated as a nested bean and built from its
							// sub-map by recursion.
							Method setMethod = cls.getMethod(setName, type);
							setMethod.invoke(result, mapObject(type, object.get(attributeName)));
						}
					}
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}

	// Returns null, not an empty list, for a null or empty input; the elements are taken to be
	// maps and are converted with mapMapList.
	public static List<?> mapList(Class<?> c, List<?> list) {

		List<?> result = null;
		if (list != null && list.size() > 0) {
			List<Map<String, Object>> tmpList = null;
			if (list != null && list.size() > 0) {
				tmpList = (List<Map<String, Object>>) list;
				result = mapMapList(c, tmpList);

			}
		}

		return result;
	}

	// Scans all public methods, inherited ones included, and stops at the first name match, so
	// overloads are not told apart.
	public static boolean hasMethod(Class<?> cls, String checkName) {
		boolean result = false;
		Method[] mts = cls.getMethods();
		if (mts != null) {
			for (int i = 0; i < mts.length; i++) {
				if (mts[i].getName().equals(checkName)) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	// A null input gives null; otherwise the object must be a list of maps.
	public static List<Object> mapObjectList(Class<?> cls, Object object) {
		List<Object> result = null;
		if (object != null) {
			List tmpList;

			tmpList = (List) object;

			if (tmpList != null) {
				result = mapMapList(cls, tmpList);
			}

		}
		return result;
	}

	// An empty list yields null rather than an empty list. Each element becomes one bean, or null
	// where mapToBean could not create one.
	public static List<Object> mapMapList(Class<?> cls, List<Map<String, Object>> objectList) {
		List<Object> result = null;
		if (objectList != null && objectList.size() > 0) {
			Map<String, Object> map;

			result = new ArrayList<Object>();
			for (Iterator<Map<String, Object>> iterator = objectList.iterator(); iterator.hasNext();) {
				map = iterator.next();
				result.add(mapToBean(cls, map));
			}
		}

		return result;
	}

}
