package com.zallalor.example;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.zallalor.bean.PlayItem;
import com.zallalor.cardvr.CoreServiceStandIn;
import com.zallalor.cs.APP;
import com.zallalor.cs.CoreClient;
import com.zallalor.cs.DvrMonitor;
import com.zallalor.cs.IClient;
import com.zallalor.cs.ICoreClientCallback;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Uses the library as an app would, against the DVR service stand-in, under Robolectric:
 * mvn -B -q test -Dtest=CoreClientExample
 */
@RunWith(RobolectricTestRunner.class)
public class CoreClientExample {

	private List<?> mItems;

	@Test
	public void run() {
		Application app = RuntimeEnvironment.getApplication();
		// The host's part: the stand-in is the service that CoreClient's bind reaches.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(APP.PACKAGE_NAME, "CoreService"), new CoreServiceStandIn(app));

		// The app's part: a client whose callback prints each event, and a DVR selected on attach.
		ICoreClientCallback callback = (ICoreClientCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ICoreClientCallback.class }, (proxy, method, args) -> {
					System.out.println("event  " + method.getName() + (args == null ? "" : Arrays.deepToString(args)));
					if (method.getName().equals("onLoadPlayBack")) {
						mItems = (List<?>) args[2];
					}
					return null;
				});
		CoreClient client = new CoreClient(app, callback);
		new DvrMonitor(app, new DvrMonitor.OnDvrListener() {
			@Override
			public void onAkDvrAttached(int dvrId) {
				System.out.println("attached DVR " + dvrId);
				client.select(dvrId);
			}

			@Override
			public void onAkDvrDetached(int dvrId) {
				System.out.println("detached DVR " + dvrId);
			}
		}).register();
		DvrMonitor.sendAkDvrAttached(app, 1);
		waitForClient();

		client.startRecord();
		client.snapshot();
		client.enterPlayBack();
		client.loadPlayBackN(IClient.CAMERA_FORWARD_N, PlayItem.ATTR_X_IMAGE);
		waitForClient();
		PlayItem image = (PlayItem) mItems.get(0);
		client.lock(image.getType(), image.getIndex());
		client.loadPlayBackN(IClient.CAMERA_FORWARD_N, PlayItem.ATTR_LOCK_IMAGE);
		waitForClient();

		System.out.println("answer getCurrentDvrDevice " + client.getCurrentDvrDevice());
		System.out.println("answer getDvrStatus " + client.getDvrStatus());
		System.out.println("answer isInPlayBack " + client.isInPlayBack());
		System.out.println("answer getFwVersion " + client.getFwVersion());
		System.out.println("answer getFrameSize " + client.getFrameSize());
		System.out.println("answer getUUIDCode " + client.getUUIDCode());
		client.release();
	}

	/** Lets the client's looper thread and then the main looper handle what is queued. */
	private static void waitForClient() {
		shadowOf(getMainLooper()).idle();
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			if (looper != getMainLooper()) {
				shadowOf(looper).idle();
			}
		}
		shadowOf(getMainLooper()).idle();
	}

}
