/*
 * Picks placeholder hint strings for a task's name and notes fields based on its type, and formats
 * a task's distance as readable text. Type matching uses String.equals, so it is exact and
 * case-sensitive. An unknown type gets a fixed English fallback, and a null type throws
 * NullPointerException.
 */
package com.zaldato.anthony.tasks;

import static com.zaldato.anthony.LocationBasedReminderConstants.TEN_METERS;

import android.content.Context;

import com.zaldato.anthony.R;

import java.text.DecimalFormat;

public class TaskUtil {
    /**
     * Only nine types have a dedicated notes hint; "Groceries" and "Shopping" share hint_note_buy,
     * and every other type gets "Enter notes".
     */
    public static String getTaskNotesHint(String type, Context ctx) {
        return type.equals("Meet Person") ? ctx.getResources().getString(R.string.hint_note_meeting) :
                type.equals("Groceries") ? ctx.getResources().getString(R.string.hint_note_buy) :
                type.equals("Pick Up Food") ? ctx.getResources().getString(R.string.hint_note_food) :
                type.equals("Medicine") ? ctx.getResources().getString(R.string.hint_note_medicines):
                type.equals("Buy Present") ? ctx.getResources().getString(R.string.hint_note_present) :
                type.equals("Booze") ? ctx.getResources().getString(R.string.hint_note_booze) :
                type.equals("Shopping") ? ctx.getResources().getString(R.string.hint_note_buy) :
                type.equals("Laundry") ? ctx.getResources().getString(R.string.hint_note_laundry) :
                type.equals("Pick Cake") ? ctx.getResources().getString(R.string.hint_note_cake) : "Enter notes";
    }

    /**
     * Covers nineteen type strings, with "Meet Person" and "Pick Up Person" sharing
     * hint_meet_pick_up. Casing differs between types, for example "Pick Up Food" but "Pick up
     * Parcel", so callers must pass the exact spelling.
     */
    public static String getTaskNameHint(String type, Context ctx) {
        return type.equals("Meet Person") ? ctx.getResources().getString(R.string.hint_meet_pick_up) :
                type.equals("Groceries") ? ctx.getResources().getString(R.string.buy_groceries) :
                type.equals("Pick Up Person") ? ctx.getResources().getString(R.string.hint_meet_pick_up) :
                type.equals("Pick Up Food") ? ctx.getResources().getString(R.string.pick_up_food) :
                type.equals("Bank") ? ctx.getResources().getString(R.string.go_to_bank) :
                type.equals("ATM") ? ctx.getResources().getString(R.string.withdraw_money) :
                type.equals("Give Document") ? ctx.getResources().getString(R.string.hint_bill) :
                type.equals("Refuel") ? ctx.getResources().getString(R.string.refuel_vehicle) :
                type.equals("Laundry") ? ctx.getResources().getString(R.string.pick_up_laundry) :
                type.equals("Pick up Parcel") ? ctx.getResources().getString(R.string.hint_pick_up_parcel) :
                type.equals("Pick Cake") ? ctx.getResources().getString(R.string.pick_up_cake) :
                type.equals("Workshop") ? ctx.getResources().getString(R.string.visit_mechanic) :
                type.equals("Medicine") ? ctx.getResources().getString(R.string.pick_up_medicines) :
                type.equals("Buy Present") ? ctx.getResources().getString(R.string.buy_a_present) :
                type.equals("Booze") ? ctx.getResources().getString(R.string.pick_up_booze) :
                type.equals("Pick up Media") ? ctx.getResources().getString(R.string.pick_up_media) :
                type.equals("Salon") ? ctx.getResources().getString(R.string.visit_salon) :
                type.equals("Tickets") ? ctx.getResources().getString(R.string.buy_tickets) :
                type.equals("Shopping") ? ctx.getResources().getString(R.string.go_shopping) : "Enter task name here";
    }

    /**
     * Up to TEN_METERS the text stays vague, below 1000 it shows whole meters, and from 1000 up it
     * shows kilometres with at most one decimal. For example, 1234 becomes 1.234 and formats as
     * "1.2 km away", and 2000 gives "2 km away" because DecimalFormat drops a zero fraction. The
     * decimal separator follows the default locale.
     */
    public static String getDistanceText(Task t) {
        int distanceToTask = t.getDistanceToTaskInMeters();
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(1);

        return distanceToTask <= TEN_METERS ? "A few meters away" :
                (distanceToTask > TEN_METERS && distanceToTask < 1000) ? distanceToTask + " meters away":
                            distanceToTask >= 1000 ? df.format((double)distanceToTask/1000) + " km away" : "";
    }
}
