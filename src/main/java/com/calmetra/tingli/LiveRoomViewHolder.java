/*
 * Holds a live room row's child views so an adapter looks each one up once.
 */
package com.calmetra.tingli;

import android.widget.ImageView;
import android.widget.TextView;

public class LiveRoomViewHolder {
	TextView liveroomAddr;
	TextView backTime;
	TextView liveroomDesc;
	TextView personNum;
	TextView tipNum;
	TextView userTitle;
	ImageView userIcon;
	ImageView picture1;
	ImageView picture2;
	ImageView picture3;

}
