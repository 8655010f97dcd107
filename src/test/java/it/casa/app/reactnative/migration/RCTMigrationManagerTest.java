/*
 * Runs the package's fourth module over a miacache tree of note, search and favourite files.
 * loadFilesList scans internal storage when external storage is unmounted, and the app's data
 * directory on external storage when it is mounted. The getters then resolve promises with arrays
 * of what the scan read. Arguments.createArray is mocked statically before each test and the mock
 * is closed after it, so the arrays the module builds are JavaOnlyArray objects that the helper
 * can read.
 */
package it.casa.app.reactnative.migration;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.mockStatic;

import android.os.Environment;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.BridgeReactContext;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableType;

import it.casa.app.reactnative.ReactNativePackages;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class RCTMigrationManagerTest {

    private final BridgeReactContext context = new BridgeReactContext(RuntimeEnvironment.getApplication());
    private final RCTMigrationManager module = (RCTMigrationManager) new ReactNativePackages().createNativeModules(context).get(3);
    private MockedStatic<Arguments> arguments;

    @Before
    public void standInForTheBridgesArrays() {
        // A static mock stays registered on this thread until it is closed. tearDown closes it,
        // because a second mockStatic of Arguments in the next test would fail otherwise.
        arguments = mockStatic(Arguments.class);
        arguments.when(Arguments::createArray).thenAnswer(invocation -> new JavaOnlyArray());
    }

    @After
    public void tearDown() {
        arguments.close();
    }

    private static void write(File base, String path, String content) throws Exception {
        File file = new File(base, "miacache/" + path);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), content);
    }

    private static List<Object> resolved(Consumer<PromiseImpl> call) {
        List<Object> values = new ArrayList<>();
        call.accept(new PromiseImpl(args -> {
            ReadableArray array = (ReadableArray) args[0];
            for (int i = 0; i < array.size(); i++) {
                // Each element is read by its type: strings for note and search text, ints for
                // favourite ids. A rejection adds "rejected", so each expected list also shows
                // that the promise resolved.
                values.add(array.getType(i) == ReadableType.String ? array.getString(i) : array.getInt(i));
            }
        }, args -> values.add("rejected")));
        return values;
    }

    @Test
    public void readsNotesAndSearchesFromInternalStorageOnceEach() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        File base = context.getFilesDir();
        write(base, "notes/1", "first line\nsecond line\n");
        write(base, "notes/old/2", "in a subdirectory");
        write(base, "searches/1", "{\"city\":\"Rome\"}");

        // The scan runs twice, but each file must still come back once, so a second scan must not
        // add to what the first found.
        module.loadFilesList();
        module.loadFilesList();

        // The lines of a note are joined with no separator, and notes/old/2 is in a subdirectory
        // and is not read.
        assertEquals(List.of("first linesecond line"), resolved(module::getNotes));
        assertEquals(List.of("{\"city\":\"Rome\"}"), resolved(module::getSearches));
        // No faves directory.
        assertEquals(List.of(), resolved(module::getFavourites));
    }

    @Test
    public void readsFavouriteListingIdsFromExternalStorage() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File base = new File(Environment.getExternalStorageDirectory(), "Android/data/" + context.getPackageName());
        // An id comes from the listingId in the JSON content, from a JSON string that holds
        // escaped JSON, or from the file name when the content is empty. Entry c has none of these
        // and gives nothing.
        write(base, "faves/12345", "");
        write(base, "faves/a", "{\"title\":\"Flat\",\"listingId\":\"678\"}");
        write(base, "faves/b", "\"{\\\"listingId\\\":\\\"679\\\"}\"");
        write(base, "faves/c", "{\"title\":\"No id\"}");

        module.loadFilesList();

        List<Object> ids = resolved(module::getFavourites);
        ids.sort(null);
        assertEquals(List.of(678, 679, 12345), ids);
    }
}
