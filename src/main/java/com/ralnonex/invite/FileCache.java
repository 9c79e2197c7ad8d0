package com.ralnonex.invite;

import android.content.Context;

import com.ralnonex.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

/**
 * Keeps the invite screen's name -> contact map (phone-book and Facebook contacts) in a file of
 * the app's cache directory, so the next visit can show them before Facebook answers.
 */
public class FileCache {

    private static final String TAG = FileCache.class.getSimpleName();
    private static final String NAME_CONTACT_MAP_FILE = "name_contact_map";

    private File mapFile;

    public FileCache(Context context) {
        mapFile = new File(context.getCacheDir(), NAME_CONTACT_MAP_FILE);
    }

    public void putNameContactMap(HashMap<String, RalnonexContact> nameContactMap) {
        try {
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(mapFile));
            try {
                out.writeObject(nameContactMap);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "cannot write the contact cache: " + e);
        }
    }

    /**
     * Null when nothing was cached yet or the file cannot be read.
     */
    @SuppressWarnings("unchecked")
    public HashMap<String, RalnonexContact> getNameContactMap() {
        if (!mapFile.exists()) {
            return null;
        }
        try {
            FileInputStream fileIn = new FileInputStream(mapFile);
            try {
                ObjectInputStream in = new ObjectInputStream(fileIn);
                return (HashMap<String, RalnonexContact>) in.readObject();
            } finally {
                fileIn.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "cannot read the contact cache: " + e);
            return null;
        }
    }
}
