/*
 * Reads contacts from a CSV file, taken from the contacts system property or else
 * stubs/contacts.csv, splitting each line into a name and a number at its first comma, then starts
 * MainActivity with Play services present, prints every shown text view and renders the window to
 * a PNG.
 */
package ru.evlalia.phoneinternationalizer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.providers.contacts.ContactsProvider;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

// The start (`mvn -q test -Dtest=Launch`): plays the device's part, starts the app, prints what the
// screen shows and saves it to target/screen.png. It asserts nothing and is left out of the tests.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void start() throws Exception {
        List<String> contacts = new ArrayList<String>();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("contacts", "stubs/contacts.csv")))) {
            // Limit 2 keeps any later commas inside the number; a line with no comma adds one
            // string, which shifts the name/number pairing of every later line.
            contacts.addAll(List.of(line.split(",", 2)));
        }
        Device.fillContacts(ContactsProvider.class, contacts.toArray(new String[0]));
        // Without the package the activity opens the missing-services dialog instead of its main
        // screen.
        Device.installPlayServices();

        View screen = Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getDecorView();
        for (View view : Device.views(screen)) {
            // isShown skips views that are hidden or inside a hidden parent; CheckBox extends
            // TextView, so a check box prints with its tick state before its label.
            if (view instanceof TextView && view.isShown()) {
                String box = view instanceof CheckBox ? (((CheckBox) view).isChecked() ? "[x] " : "[ ] ") : "";
                System.out.println(box + ((TextView) view).getText());
            }
        }
        // NATIVE graphics mode lets draw produce real pixels; the bitmap takes the decor view's
        // laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot saved to target/screen.png");
    }
}
