/*
 * Keeps the list of FileToSend entries in memory and mirrors it to the "filetosend" JSON cache
 * file. The list is loaded once in the constructor. After that, every add, remove and clear
 * rewrites the whole file from the in-memory list, while get and count use memory only. A missing
 * or unreadable file starts the cache as an empty list.
 */
package com.belsaro.mdc.android.store.cache;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.belsaro.mdc.android.model.FileToSend;

import java.lang.reflect.Type;
import java.util.ArrayList;

public abstract class ACacheFileToSend extends ACache {

    // ---------------------------------------------------------------------
    // Declaration
    // ---------------------------------------------------------------------

    private static final String CACHE_NAME = "filetosend";
    /**
     * Never null after construction, because readObj and writeObj both fall back to an empty list.
     */
    private ArrayList<FileToSend> mFileToSend;


    // ---------------------------------------------------------------------
    // Constructor
    // ---------------------------------------------------------------------

    public ACacheFileToSend(Context context) {
        super(context, CACHE_NAME);

        // Initializes the object
        readObj();
    }



    // ---------------------------------------------------------------------
    // read/write methods
    // ---------------------------------------------------------------------

    private void readObj() {
        // Read the cached JSON from the file
        String value = read();

        // Deserialize the JSON to object
        try {
            // The anonymous TypeToken subclass keeps the generic element type, which a plain
            // ArrayList.class would lose, so Gson builds FileToSend objects rather than generic
            // maps.
            Type type = new TypeToken<ArrayList<FileToSend>>() {}.getType();
            mFileToSend = mGSon.fromJson(value, type);
        }
        catch (Exception e) {
            // Nothing to do here. It's ok to continue with an empty ArrayList
        }

        // Assign an empty ArrayList when nothing could be read
        if (mFileToSend == null) { mFileToSend = new ArrayList<>(); }
    }


    private void writeObj() {
        // serialize
        try {
            Type type = new TypeToken<ArrayList<FileToSend>>() {}.getType();
            // write() catches its own errors, so this catch only sees serialization failures; it
            // then empties the in-memory list while the file keeps its previous content.
            String value = mGSon.toJson(mFileToSend, type);
            write(value);
        }
        catch (Exception e) {
            // Serialization did not work: assign a new empty ArrayList
            mFileToSend = new ArrayList<>();
        }
    }


    // ---------------------------------------------------------------------
    // Method
    // ---------------------------------------------------------------------

    @SuppressWarnings("unchecked")
    public ArrayList<FileToSend> get() {
        // ArrayList.clone is shallow: callers can add to or remove from the copy without touching
        // the cache, but the FileToSend objects themselves are shared.
        return (ArrayList<FileToSend>) mFileToSend.clone();
    }

    public void add(FileToSend fileToSend) {
        mFileToSend.add(fileToSend);
        writeObj();
    }

    public void remove(FileToSend fileToSend) {
        // Removes only the first element equal to the argument; when none matches, the list is
        // unchanged but the file is still written again.
        mFileToSend.remove(fileToSend);
        writeObj();
    }

    public int count() {
        return mFileToSend.size();
    }

    @SuppressWarnings("unused")
    public int count(int idQuestionnaire) {
        int i = 0;

        for (FileToSend fileToSend : mFileToSend) {
            // For example, entries with idq 5, 7 and 5 give count(5) = 2 and count(9) = 0.
            if (fileToSend.getIdq() == idQuestionnaire) {
                i++;
            }
        }

        return i;
    }

    @SuppressWarnings("unused")
    public void clear() {
        mFileToSend.clear();
        writeObj();
    }
}
