/*
 * Runs the app once from its launcher against StubServer and prints what it shows. It launches
 * through MainActivityTest.launch. When that lands on LoginActivity, it logs in with the first
 * user in the server's data through LoginActivityTest.logIn, waits for the login screen to finish,
 * and starts the activity that screen opened. print walks the visible view tree of each screen and
 * prints every non-empty text. The last screen's decor view is then drawn into a bitmap and
 * written out as a PNG.
 */
package com.belroria.eliveandroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.belroria.eliveandroid.login.LoginActivityTest;
import com.belroria.eliveandroid.login.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;
import stubserver.Users;

/**
 * The app's start (README: mvn test -Pstart): the stand-in server, then the manifest's launcher.
 * Prints the texts on each screen; on the login screen it logs in as the seed's first user, as a
 * person would. Saves the picture of the screen it ends on to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start();
        Activity activity = MainActivityTest.launch();
        Waits.settle();
        if (activity instanceof LoginActivity) {
            print(activity);
            JSONObject user = Users.all(server).getJSONObject(0);
            System.out.println("Logging in as " + user.getString("mobile") + " / " + user.getString("password"));
            LoginActivityTest.logIn(activity, user.getString("mobile"), user.getString("password"));
            // The login screen finishing shows that the log-in went through and the next screen
            // was started.
            Waits.until(activity::isFinishing);
            activity = MainActivityTest.start(shadowOf(activity).getNextStartedActivity());
            Waits.settle();
        }
        View root = print(activity);
        // The decor view must have been laid out, because a zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/start.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Picture: " + out.getAbsolutePath());
    }

    private static View print(Activity activity) {
        System.out.println("Screen: " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        return root;
    }

    private static void printTexts(View view) {
        // A view that is invisible or gone cuts off its whole subtree, since none of its children
        // are on screen.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit fields are TextView subclasses and print too; empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
