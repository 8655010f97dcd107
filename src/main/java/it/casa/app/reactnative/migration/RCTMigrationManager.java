/*
 * Recovers data files kept in an older on-device cache so JavaScript can import them.
 * loadFilesList picks the base directory, which is the app folder on mounted external storage and
 * otherwise the internal files directory. It records the plain-file names found in the notes,
 * searches and faves subfolders under miacache, and the three getters then read those recorded
 * files and resolve a promise with an array. loadFilesList must run before any getter, because
 * until then the name lists are null and the getters' size() call throws. Getters reuse base_path
 * and the lists from the latest load.
 */
package it.casa.app.reactnative.migration;

import android.os.Environment;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RCTMigrationManager extends ReactContextBaseJavaModule {

    private static final String REACT_CLASS = "RCTMigrationManager";
    /**
     * Joined as base plus this plus the package name, giving <external
     * root>/Android/data/<package>, followed by /miacache and a subfolder.
     */
    private static final String EXT_STORAGE_DATA_PATH = "/Android/data/";
    private static final String CASA_IT_DATA_DIR = "/miacache";
    private static final String NOTES_DIR = "/notes/";
    private static final String SEARCHES_DIR = "/searches/";
    private static final String FAVOURITES_DIR = "/faves/";

    private ReactContext mReactContext;
    /**
     * Set by loadFilesList and read by every getter, so a getter uses whatever location the latest
     * load chose.
     */
    private String base_path;
    private ArrayList<String> mNotes;
    private ArrayList<String> mSearches;
    private ArrayList<String> mFavourites;

    public RCTMigrationManager(ReactApplicationContext reactContext) {
        super(reactContext);
        mReactContext = reactContext;
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @ReactMethod
    public void loadFilesList() {
        // case of external storage
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // Only a mounted volume is used; any other state, read-only included, falls back to
            // internal storage.
            base_path = Environment.getExternalStorageDirectory().getAbsolutePath() + EXT_STORAGE_DATA_PATH + mReactContext.getPackageName();
        }
        // case of internal storage
        else {
            base_path = mReactContext.getFilesDir().getAbsolutePath();
        }

        // New lists on each call, so a repeated load replaces the earlier results instead of
        // appending to them.
        mNotes = new ArrayList<>();
        mSearches = new ArrayList<>();
        mFavourites = new ArrayList<>();

        loadNotesList();
        loadSearchesList();
        loadFavouritesList();

        Log.i("ReactNative", "[Notes] Found " + mNotes.size() + " elements");
        Log.i("ReactNative", "[Searches] Found " + mSearches.size() + " elements");
        Log.i("ReactNative", "[Favourites] Found " + mFavourites.size() + " elements");
    }


    @ReactMethod
    public void getFavourites(Promise promise) {
        // Init return array
        WritableArray result = Arguments.createArray();

        // An empty list resolves an empty array at once, which is also what happens when the faves
        // folder was missing.
        if (mFavourites.size() == 0) {
            Log.i("ReactNative", "[Favourites] Directory was empty");
            promise.resolve(result);
            return;
        }

        for (int i = 0; i < mFavourites.size(); i++) {
            try {
                File inFile = new File(base_path + CASA_IT_DATA_DIR + FAVOURITES_DIR + mFavourites.get(i));
                // A file listed at load time may have gone since; it is logged and skipped without
                // failing the promise.
                if (!inFile.exists()) {
                    Log.e("ReactNative", "[Favourites] Unable to read file " + mFavourites.get(i));
                    continue;
                }

                // The file name may itself be the numeric listing ID
                try {
                    // A name like 12345 yields 12345 directly. A name too large for int, or not a
                    // plain integer, throws and falls through to the content path below.
                    final int listingID = Integer.parseInt(mFavourites.get(i));
                    result.pushInt(listingID);

                } catch (NumberFormatException e) {

                    // Otherwise read the listing ID from the JSON content
                    String jsonString = convertStreamToString(new FileInputStream(inFile));
                    // Turns each backslash-quote pair into a plain quote, so content stored as
                    // {\"listingId\":\"987\"} becomes {"listingId":"987"} and can match the
                    // pattern.
                    jsonString = jsonString.replaceAll("\\\\\"", "\\\""); // unescape quotes

                    Pattern pattern = Pattern.compile("\"listingId\":\"[0-9]+\"");
                    Matcher matcher = pattern.matcher(jsonString);
                    // Only the first occurrence is used. If there is none, group() throws
                    // IllegalStateException, which the outer catch logs as an unreadable file.
                    matcher.find();

                    try {
                        // Stripping everything but digits and dots from "listingId":"987" leaves
                        // 987; an ID beyond int range lands in the NumberFormatException branch.
                        int listingID = Integer.parseInt(matcher.group().replaceAll("[^\\d.]", ""));
                        result.pushInt(listingID);
                    } catch (NumberFormatException e2) {
                        Log.e("ReactNative", "[Favourites] Unable to read listingId from JSON string");
                        continue;
                    }
                }
            } catch (Exception e1) {
                Log.e("ReactNative", "[Favourites] Unable to read file " + mFavourites.get(i));
            }
        }

        promise.resolve(result);
    }

    @ReactMethod
    public void getNotes(Promise promise) {
        // Init return array
        WritableArray result = Arguments.createArray();

        if (mNotes.size() == 0) {
            Log.i("ReactNative", "[Notes] Directory was empty");
            promise.resolve(result);
            return;
        }

        for (int i = 0; i < mNotes.size(); i++) {
            try {
                File inFile = new File(base_path + CASA_IT_DATA_DIR + NOTES_DIR + mNotes.get(i));
                if (!inFile.exists()) {
                    Log.e("ReactNative", "[Notes] Unable to read file " + mNotes.get(i));
                    continue;
                }

                // The whole content of each note file goes into the array as one string, in the
                // order the names were recorded.
                result.pushString(convertStreamToString(new FileInputStream(inFile)));

            } catch (Exception e1) {
                Log.e("ReactNative", "[Notes] Unable to read file " + mNotes.get(i));
            }
        }

        promise.resolve(result);
    }

    @ReactMethod
    public void getSearches(Promise promise) {
        // Init return array
        WritableArray result = Arguments.createArray();

        if (mSearches.size() == 0) {
            Log.i("ReactNative", "[Searches] Directory was empty");
            promise.resolve(result);
            return;
        }

        for (int i = 0; i < mSearches.size(); i++) {
            try {
                File inFile = new File(base_path + CASA_IT_DATA_DIR + SEARCHES_DIR + mSearches.get(i));
                if (!inFile.exists()) {
                    Log.e("ReactNative", "[Searches] Unable to read file " + mSearches.get(i));
                    continue;
                }

                result.pushString(convertStreamToString(new FileInputStream(inFile)));

            } catch (Exception e1) {
                Log.e("ReactNative", "[Searches] Unable to read file " + mSearches.get(i));
            }
        }

        promise.resolve(result);
    }


    private void loadNotesList() {
        File inDir = new File(base_path + CASA_IT_DATA_DIR + NOTES_DIR);
        if (!inDir.exists()) {
            // A missing folder leaves the list empty, which the matching getter reports as an
            // empty array.
            return;
        }

        File[] files = inDir.listFiles();
        // listFiles returns null when the path is not a readable directory, for example when a
        // plain file exists under that name.
        if (files == null) {
            return;
        }
        for (File currFile : files) {
            // Subfolders are skipped, and names are stored in the order listFiles gives them,
            // which is not guaranteed to be sorted.
            if (currFile.isFile()) {
                mNotes.add(currFile.getName());
            }
        }
    }

    private void loadSearchesList() {
        File inDir = new File(base_path + CASA_IT_DATA_DIR + SEARCHES_DIR);
        if (!inDir.exists()) {
            return;
        }

        File[] files = inDir.listFiles();
        if (files == null) {
            return;
        }
        for (File currFile : files) {
            if (currFile.isFile()) {
                mSearches.add(currFile.getName());
            }
        }
    }

    private void loadFavouritesList() {
        File inDir = new File(base_path + CASA_IT_DATA_DIR + FAVOURITES_DIR);
        if (!inDir.exists()) {
            return;
        }

        File[] files = inDir.listFiles();
        if (files == null) {
            return;
        }
        for (File currFile : files) {
            if (currFile.isFile()) {
                mFavourites.add(currFile.getName());
            }
        }
    }


    // Convert InputStream to String
    private static String convertStreamToString(InputStream is) throws Exception {
        // Uses the platform default charset. readLine drops line terminators and nothing puts them
        // back, so a file holding a, a newline and b comes out as ab.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;

        while ((line = reader.readLine()) != null) {
            sb.append(line);
        }
        reader.close();
        return sb.toString();
    }

}
