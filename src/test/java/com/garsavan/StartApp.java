/*
 * Starts the stub service, opens the punch screen and waits until the user's name and at least one
 * row appear. It then prints the header texts and, one line per row, each shown row's visible
 * texts. Finally it draws the window's decor view into an ARGB bitmap and writes it as a PNG,
 * stopping the service in every case.
 */
package com.garsavan;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garsavan.gps.R;
import com.garsavan.work.activity.TimeTraceActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (not a test, kept out of the default run): mvn -B test -Dtest=StartApp. Starts the
 * service stand-in, logs in as its user, opens the punch screen under Robolectric, prints what it
 * shows and saves target/punch-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		ServiceStub.start();
		// The finally block stops the child process even when waiting times out or drawing fails.
		try {
			final TimeTraceActivity activity = Screens.open(ServiceStub.WYH);
			final RecyclerView rows = (RecyclerView) activity.findViewById(R.id.rvTrace);
			// waitFor fails the run with "timed out" after 15 seconds.
			Screens.waitFor(() -> text(activity, R.id.tv_user_name).length() > 0 && rows.getChildCount() > 0);
			System.out.println("== " + text(activity, R.id.title_text) + "  " + text(activity, R.id.tv_time));
			System.out.println("== " + text(activity, R.id.tv_user_name) + "  " + text(activity, R.id.tv_user_com));
			// getChildCount counts only rows laid out on screen, so rows scrolled off are not
			// printed.
			for (int i = 0; i < rows.getChildCount(); i++) {
				StringBuilder row = new StringBuilder("== ");
				shownTexts(rows.getChildAt(i), row);
				System.out.println(row);
			}
			View screen = activity.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			// Native graphics mode makes this draw real pixels; the qualifiers give a 360×720 dp
			// screen at xhdpi, which is 2 px per dp.
			screen.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream("target/punch-screen.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("== target/punch-screen.png");
		} finally {
			ServiceStub.stop();
		}
	}

	static String text(TimeTraceActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Walks the tree depth-first. A view that is not VISIBLE hides its whole subtree, and each
	 * non-empty text is followed by a space.
	 */
	static void shownTexts(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append(' ');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				shownTexts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
