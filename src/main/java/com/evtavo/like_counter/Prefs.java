/*
 * Wraps the app's default SharedPreferences with typed getters that fall back to 0, an empty
 * string or false for missing keys. Integer and string lists are stored as one string joined by a
 * fixed separator. Every write goes through apply. The put methods throw NullPointerException for
 * a null key, and putString also for a null value.
 */
package com.evtavo.like_counter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class Prefs
{
    private SharedPreferences prefs;

    public Prefs(Context context)
    {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public ArrayList<Integer> getIntList(String key)
    {
        // An empty or missing value splits into no elements and gives an empty list. Any element
        // that is not a decimal integer makes parseInt throw NumberFormatException.
        String[] myList = TextUtils.split(prefs.getString(key, ""),"‚‗‚");
        ArrayList<String> arrayToList = new ArrayList<String>(Arrays.asList(myList));
        ArrayList<Integer> newList = new ArrayList<Integer>();

        for (String item : arrayToList)
            newList.add(Integer.parseInt(item));

        return newList;
    }

    public void clear()
    {
        // Removes every key in the default preferences, including keys not written through this
        // class.
        prefs.edit().clear().apply();
    }

    public void putInt(String key, int value)
    {
        checkKey(key);
        prefs.edit().putInt(key, value).apply();
    }

    public void putString(String key, String value)
    {
        checkKey(key); checkValue(value);
        prefs.edit().putString(key, value).apply();
    }

    public void putIntList(String key, ArrayList<Integer> intList)
    {
        checkKey(key);
        Integer[] myIntList = intList.toArray(new Integer[intList.size()]);
        // Inverse of getIntList: for example, 3, 5 and 8 are stored as those three numbers joined
        // by the separator.
        prefs.edit().putString(key, TextUtils.join("‚‗‚", myIntList)).apply();
    }
    public void putBoolean(String key, boolean value)
    {
        checkKey(key);
        prefs.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key)
    {
        return prefs.getInt(key, 0);
    }

    public void putStringList(String key, ArrayList<String> stringList)
    {
        checkKey(key);
        String[] myStringList = stringList.toArray(new String[stringList.size()]);
        prefs.edit().putString(key, TextUtils.join("‚‗‚", myStringList)).apply();
    }

    public String getString(String key)
    {
        return prefs.getString(key, "");
    }

    public ArrayList<String> getStringList(String key)
    {
        // Uses the same separator as putStringList; an empty stored value gives an empty list.
        String[] myList = TextUtils.split(prefs.getString(key, ""),"‚‗‚");
        return new ArrayList<String>(Arrays.asList(myList));
    }

    public boolean getBoolean(String key)
    {
        return prefs.getBoolean(key, false);
    }

    /**
     * Only null is rejected; an empty key passes the check.
     */
    public void checkKey(String key)
    {
        if (key == null) { throw new NullPointerException(); }
    }

    public void checkValue(String value)
    {
        if (value == null) { throw new NullPointerException(); }
    }
}
