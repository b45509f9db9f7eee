/*
 * Shows a fixed list of task type names, each row a TextView with the type's icon drawn at its
 * left by the application's icon helper. A tap starts EnterTaskDetailsActivity with the tapped
 * name under the taskType extra.
 */
package com.zaldato.anthony.views;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldato.anthony.LocationBasedReminderConstants;
import com.zaldato.anthony.LocationReminderApplication;

/**
 * First step of adding a task: lists the task types, each with its icon; a tap goes on to
 * EnterTaskDetailsActivity with the type.
 */
public class PickTaskActivity extends ListActivity {
	/**
	 * The order here is the order on screen. Row positions index into this array both for the icon
	 * and for the extra, so the two always agree.
	 */
	private static final String[] taskTypes = {
			LocationBasedReminderConstants.TYPE_MEET, LocationBasedReminderConstants.TYPE_PICK_UP_PERSON,
			LocationBasedReminderConstants.TYPE_GROCERIES, LocationBasedReminderConstants.TYPE_SHOPPING,
			LocationBasedReminderConstants.TYPE_PICK_UP_FOOD, LocationBasedReminderConstants.TYPE_PICK_UP_CAKE,
			LocationBasedReminderConstants.TYPE_PICK_UP_BOOZE, LocationBasedReminderConstants.TYPE_PICK_UP_MEDICINE,
			LocationBasedReminderConstants.TYPE_PICK_UP_PARCEL, LocationBasedReminderConstants.TYPE_PICK_UP_MEDIA,
			LocationBasedReminderConstants.TYPE_BILL, LocationBasedReminderConstants.TYPE_BANK,
			LocationBasedReminderConstants.TYPE_ATM, LocationBasedReminderConstants.TYPE_BUY_TICKETS,
			LocationBasedReminderConstants.TYPE_BUY_PRESENT, LocationBasedReminderConstants.TYPE_LAUNDRY,
			LocationBasedReminderConstants.TYPE_VISIT_SALON, LocationBasedReminderConstants.TYPE_REFUEL,
			LocationBasedReminderConstants.TYPE_WORKSHOP, LocationBasedReminderConstants.TYPE_OTHER };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final LocationReminderApplication app = (LocationReminderApplication) getApplication();
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, taskTypes) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The stock simple_list_item_1 row is a single TextView, which is why this cast
				// holds and the icon can be attached to the row itself.
				TextView row = (TextView) super.getView(position, convertView, parent);
				// The arguments are left, top, right and bottom; only the left slot gets the icon.
				row.setCompoundDrawablesWithIntrinsicBounds(
						app.getTaskTypeiconHelper().getIconDrawableForTaskType(taskTypes[position]), null, null, null);
				return row;
			}
		});
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent(this, EnterTaskDetailsActivity.class);
		// The type name itself is passed on, not the position, so reordering the array does not
		// change what the next screen receives.
		intent.putExtra("taskType", taskTypes[position]);
		startActivity(intent);
	}
}
