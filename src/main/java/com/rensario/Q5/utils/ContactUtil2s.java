package com.rensario.Q5.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通讯录联系人详情
 */
public class ContactUtil2s {

    /**
     * 返回一个联系人的 json:{"ID","Name","Phones":[...],"Emails":[...]}
     */
    public static String getContactDetail(Context context, String id, String name) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("ID", id);
            obj.put("Name", name);
            //电话号码
            obj.put("Phones", query(context, ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID, id));
            //邮箱
            obj.put("Emails", query(context, ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                    ContactsContract.CommonDataKinds.Email.ADDRESS,
                    ContactsContract.CommonDataKinds.Email.CONTACT_ID, id));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    private static JSONArray query(Context context, Uri uri, String column, String idColumn, String id) {
        JSONArray array = new JSONArray();
        Cursor cursor = context.getContentResolver().query(uri, new String[]{column},
                idColumn + " = ?", new String[]{id}, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    array.put(cursor.getString(cursor.getColumnIndex(column)));
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return array;
    }
}
