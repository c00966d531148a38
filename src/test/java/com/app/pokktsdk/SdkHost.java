package com.app.pokktsdk;

import static com.app.example.ExampleRun.startServer;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.app.example.ExampleHostActivity;
import com.app.example.ExampleRun;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.AdServer;

/** The tests' set-up: a fresh SDK, the stand-in server, and the example host app. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkHost {

	AdServer server;

	@Before
	public void freshSdk() throws Exception {
		PokktManager.pokktManager = null;
		PokktManager.pokktPackage = null;
		PokktManager.bIsSkipEnabled = true;
		PokktManager.defaultSkipTime = 0;
		PokktManager.autoCacheVideo = true;
		PokktManager.integrationType = PokktManager.INTEGRATION_TYPE_ALL;
		server = startServer();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	static ExampleHostActivity host() {
		return Robolectric.buildActivity(ExampleHostActivity.class).setup().get();
	}

	/** the host app's manifest as Android reads it */
	static PackageInfo hostManifest() {
		PackageInfo info = shadowOf(ExampleRun.application().getPackageManager()).getInternalMutablePackageInfo("com.app.pokktsdk");
		if (info.applicationInfo.metaData == null) {
			info.applicationInfo.metaData = new Bundle();
		}
		return info;
	}

	long requests(String start) {
		return server.requests.stream().filter(r -> r.startsWith(start)).count();
	}
}
