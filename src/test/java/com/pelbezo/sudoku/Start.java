package com.pelbezo.sudoku;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Runs the app on its Robolectric host: `mvn -q test -Dtest=Start`. It writes the main screen to
 * target/main-screen.png and prints its path with the level and time shown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void run() throws Exception {
        MainActivity main = AppHost.start().get();
        View screen = main.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // The grid's opening sweep takes one frame a row, as on a display
        for (int frame = 0; frame <= 9; frame++) {
            screen.draw(new Canvas(picture));
        }
        File file = new File("target/main-screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(file + ": " + ((TextView) main.findViewById(R.id.tvDifficulty)).getText()
                + ", " + ((TextView) main.findViewById(R.id.tvTime)).getText());
    }
}
