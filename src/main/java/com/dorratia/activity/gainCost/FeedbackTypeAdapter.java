/*
 * Shows each "id,name" string by the part after its first comma, so "3,Billing" shows "Billing".
 */
package com.dorratia.activity.gainCost;

import java.util.List;

import android.content.Context;

import com.dorratia.R;
import com.dorratia.activity.account.adapter.TextListAdapter;

/** The feedback types, each "id,name". */
public class FeedbackTypeAdapter extends TextListAdapter<String> {

	public FeedbackTypeAdapter(List<String> list, Context context) {
		super(list, context, R.layout.feedback_item, R.id.feedback_type_item_txt);
	}

	@Override
	protected String text(String item) {
		// For "a,b,c" this shows "b". An item with no comma has no second part, and the index
		// throws.
		return item.split(",")[1];
	}
}
