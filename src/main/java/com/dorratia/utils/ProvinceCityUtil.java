/*
 * Reads provinces, and the cities of one province, from a SQLite database that
 * AssetsDatabaseManager returns for a fixed file name. The database is opened lazily by the first
 * query and kept in the db field until close is called. Each query maps every cursor row into a
 * bean and closes the cursor before it returns the list.
 */
package com.dorratia.utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorratia.bean.ProvinceBean;
import com.dorratia.bean.ProvinceCityBean;

import java.util.ArrayList;
import java.util.List;

public class ProvinceCityUtil {

	SQLiteDatabase db;

	public List<ProvinceBean> getProvinceList() {
		if (db == null)
			initDB();
		List<ProvinceBean> list = new ArrayList<ProvinceBean>();
		String sql = "select t.ProName,t.ProSort,t.ProRemark from T_Province t";
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			ProvinceBean obj = new ProvinceBean();
			// Column indices are looked up by name, so the select order does not matter.
			obj.setProSort(cursor.getInt(cursor.getColumnIndex("ProSort")));
			obj.setProName(cursor.getString(cursor.getColumnIndex("ProName")));
			obj.setProRemark(cursor.getString(cursor.getColumnIndex("ProRemark")));
			list.add(obj);
		}
		cursor.close();
		return list;
	}

	public List<ProvinceCityBean> getCityByProvinceID(int proID) {
		if (db == null)
			initDB();
		List<ProvinceCityBean> list = new ArrayList<ProvinceCityBean>();
		// proID is an int, so it is concatenated as a plain number; if no rows match, the list is
		// empty.
		String sql = "select t.CityName,t.ProID,t.CitySort from T_City t where t.ProID = " + proID;
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			ProvinceCityBean obj = new ProvinceCityBean();
			obj.setCityName(cursor.getString(cursor.getColumnIndex("CityName")));
			obj.setProID(cursor.getInt(cursor.getColumnIndex("ProID")));
			obj.setCitySort(cursor.getInt(cursor.getColumnIndex("CitySort")));
			list.add(obj);
		}
		cursor.close();
		return list;
	}

	private void initDB() {
		db = AssetsDatabaseManager.getManager().getDatabase("china_Province_city_zone.db");
	}

	/**
	 * Does nothing if no query has opened the database yet.
	 */
	public void close() {
		if (db != null)
			db.close();
	}
}
