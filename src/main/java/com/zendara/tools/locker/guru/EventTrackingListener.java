/*
 * Translates integer codes received through a(Context, int) into tracker record ids and counts
 * each mapped one with LockerTracker.recordIncrement.
 */
package com.zendara.tools.locker.guru;

import android.content.Context;

import com.zendara.tools.locker.track.LockerTracker;

public class EventTrackingListener extends org.guru.openapi.a_2 {

	@Override
	public void a(Context context, int param) {
		int recordId = -1;
		switch (param) {
		case 801:
			recordId = 601;
			break;
		case 802:
			recordId = 602;
			break;
		case 803:
			recordId = 603;
			break;
		case 804:
			recordId = 604;
			break;
		case 805:
			recordId = 605;
			break;
		case 1001:
			recordId = 10050;
			break;
		case 1002:
			recordId = 10051;
			break;
		case 1003:
			recordId = 10052;
			break;
		case 1004:
			recordId = 10070;
			break;
		case 1005:
			recordId = 10071;
			break;
		case 1006:
			recordId = 10072;
			break;
		case 1007:
			recordId = 10073;
			break;
		case 1008:
			recordId = 10074;
			break;
		case 1009:
			recordId = 10075;
			break;
		default:
			break;
		}

		// Unlisted codes leave recordId at -1 and are dropped; for example, 1004 becomes 10070 and
		// is incremented, while 900 records nothing.
		if (recordId >= 0) {
			LockerTracker.recordIncrement(context, recordId);
		}
	}
}
