/*
 * Starts the home screen the way the launcher does, after sending the JVM's plain-HTTP traffic
 * through a proxy pointed at a local ApiServer. It then prints the title, the number of banner
 * images and the user line.
 */
package com.pelnodor.jufenbao;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import apiserver.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.pelnodor.jufenbao.module.home.activity.HomeActivity;

/** The start: the host's part. Serves the API stand-in, starts the launcher screen and prints it. */
@RunWith(RobolectricTestRunner.class)
public class AppLaunch {

	@Test
	public void start() throws Exception {
		ApiServer server = new ApiServer();
		// Only the http.* proxy properties are set, so plain-HTTP requests reach the local server
		// whatever host they name, and HTTPS is left unaffected.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.pelnodor.jufenbao");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launcher).setup().get();
		ViewGroup banner = home.findViewById(R.id.imageCycleView);
		// Polls at most 100 times with 20 ms sleeps, about 2 seconds, running the main looper each
		// time so the banner callback can add its images.
		for (int i = 0; i < 100 && banner.getChildCount() == 0; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		System.out.println("Title: " + ((TextView) home.findViewById(R.id.title)).getText());
		System.out.println("Banner images: " + banner.getChildCount());
		System.out.println("User: " + ((TextView) home.findViewById(R.id.tv_username)).getText());
		// Stops the server once the values have been printed.
		server.stop();
	}
}
