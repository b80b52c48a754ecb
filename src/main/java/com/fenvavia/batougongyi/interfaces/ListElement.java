/*
 * Contract for an item that builds its own row view, reports its layout id and says whether it is
 * clickable.
 */
package com.fenvavia.batougongyi.interfaces;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public interface ListElement {

	View getViewForListElement(LayoutInflater inflater, Context context,View convertView);


	boolean isClickable();
	int getLayoutId();


}
