/*
 * Checks that each bean writes and reads back the same fields through its CREATOR, and pins how
 * PlayItem builds its time label from the stored time.
 */
package com.zallalor.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BeanTest {

	/** Writes the bean to a Parcel, with a marker after it, and reads it back through CREATOR. */
	private static <T extends Parcelable> T roundTrip(T bean, Parcelable.Creator<T> creator) {
		Parcel parcel = Parcel.obtain();
		bean.writeToParcel(parcel, 0);
		// The marker after the bean proves that the read took exactly the bean's bytes; a creator
		// that reads too much or too little finds something other than 0x7E57 next.
		parcel.writeInt(0x7E57);
		parcel.setDataPosition(0);
		T copy = creator.createFromParcel(parcel);
		assertEquals("read to the end of the bean", 0x7E57, parcel.readInt());
		parcel.recycle();
		// Copies are compared by their toString text, so only the fields that toString prints are
		// checked.
		assertEquals(bean.toString(), copy.toString());
		return copy;
	}

	@Test
	public void everyBeanSurvivesAParcelRoundTrip() {
		DvrProp prop = new DvrProp();
		prop.setAudioEnable(true);
		prop.setTimeShift(5);
		// 1L << 40 lies outside int range, so a checkSec written or read as an int would not
		// survive the round trip.
		prop.setCheckSec(1L << 40);
		roundTrip(prop, DvrProp.CREATOR);

		DvrStatus status = new DvrStatus();
		status.setTFExist(true);
		status.setSosOn(true);
		status.setTFFull(true);
		assertTrue(roundTrip(status, DvrStatus.CREATOR).isTFFull());

		roundTrip(new PlayItem(1, PlayItem.ATTR_LOCK_VIDEO, PlayItem.ATTR_X_VIDEO, 7, "VID_7", null), PlayItem.CREATOR);

		DvrDevice device = new DvrDevice();
		device.setId(3);
		device.setName("DVR 3");
		roundTrip(device, DvrDevice.CREATOR);

		FrameSize size = new FrameSize();
		size.setWidth(1280);
		size.setHeight(720);
		roundTrip(size, FrameSize.CREATOR);

		GpsInfo info = roundTrip(new GpsInfo(11.5, 48.1, 12f), GpsInfo.CREATOR);
		assertEquals(48.1, info.getLatitude(), 0);
	}

	@Test
	public void timeLabelDropsTheLastField() {
		PlayItem item = new PlayItem();
		assertEquals("", item.getTimeLabel());
		item.setTime("2026-12-16 12:30:45");
		assertEquals("2026-12-16 12:30", item.getTimeLabel());
		item.setTime("1230");
		assertThrows(StringIndexOutOfBoundsException.class, item::getTimeLabel);
	}

}
