/*
 * Boots the launcher activity with native graphics and walks its view tree, printing each visible
 * view that has an app id. It then draws the decor view into an ARGB bitmap and saves it as a PNG.
 */
package com.ralrator.thearchhive;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start on its host: boots the manifest's launcher activity, prints what the screen
 * shows and writes a picture of it to target/screen.png. Run it with the README's start command.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestCase {

    @Test
    public void start() throws Exception {
        Activity activity = startLauncher();

        System.out.println("Screen: " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "  ");

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/screen.png");
    }

    private static void print(View view, String indent) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only views whose id belongs to the app's own resource package, marked by 0x7f in the top
        // byte, are printed. Framework views and views without an id print nothing, but their
        // children are still visited.
        if (view.getId() > 0 && view.getId() >>> 24 == 0x7f) {
            String text = "";
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                text = textView.getText().length() > 0 ? " \"" + textView.getText() + "\"" : " hint \"" + textView.getHint() + "\"";
            }
            System.out.println(indent + view.getClass().getSimpleName() + " "
                    + view.getResources().getResourceEntryName(view.getId()) + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
