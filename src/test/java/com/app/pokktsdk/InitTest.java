/*
 * Robolectric tests of SDK start-up on the SdkHost base. The first test checks that the manifest
 * meta-data supplies the app id, the key and the user id. The second checks that a missing
 * permission shows a warning toast only while debugging.
 */
package com.app.pokktsdk;

import static com.app.example.ExampleRun.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.PackageInfo;

import com.app.example.ExampleRun;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class InitTest extends SdkHost {

	@Test
	public void getInstanceTakesTheSettingsFromTheHostManifestAndCaches() throws Exception {
		// The test edits the meta-data of the shadowed manifest, and getInstance must take the app
		// id, key and user id from there.
		PackageInfo manifest = hostManifest();
		manifest.applicationInfo.metaData.putString(PokktManager.APPLICATION_ID, "meta-app");
		manifest.applicationInfo.metaData.putString(PokktManager.SECURITY_KEY, "meta-secret");
		manifest.applicationInfo.metaData.putString(PokktManager.USER_ID, "meta-user");

		PokktManager pokkt = PokktManager.getInstance(Robolectric.buildActivity(Activity.class).setup().get());

		// Waiting for the video means registration and caching have finished before the request
		// log is checked.
		await("the video", pokkt::isVideoAvailable);
		assertTrue(server.requests.stream().anyMatch(r -> r.contains("/api/userInfo/register") && r.contains("appid=meta-app&uid=meta-user")));
		assertEquals(25, pokkt.getVideoVc());
	}

	@Test
	public void warnsOfThePermissionMissingFromTheManifestWhileDebugging() throws Exception {
		String warning = "Undefined permission: android.permission.ACCESS_NETWORK_STATE";
		PackageInfo manifest = hostManifest();
		// With the full manifest, start-up shows no warning.
		host();
		assertFalse(ShadowToast.showedToast(warning));

		// Removes the network-state permission, so the next getInstance must warn about it.
		manifest.requestedPermissions = Arrays.stream(manifest.requestedPermissions)
				.filter(p -> !p.equals("android.permission.ACCESS_NETWORK_STATE")).toArray(String[]::new);
		PokktManager.getInstance(ExampleRun.application(), null);
		assertTrue(ShadowToast.showedToast(warning));

		// With debugging off, the same missing permission gives no toast.
		PokktManager.setDebug(false);
		ShadowToast.reset();
		PokktManager.getInstance(ExampleRun.application(), null);
		assertFalse(ShadowToast.showedToast(warning));
	}
}
