/*
 * Maps a task-type description string to a drawable resource id for its icon, and can load that
 * drawable through the stored context's resources.
 */
package com.zaldato.anthony.utilities;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.zaldato.anthony.R;

public class TaskTypeIconHelper {
    /**
     * Supplies the resources used to load the drawable.
     */
    Context ctx;

    public TaskTypeIconHelper(Context ctx){
        this.ctx = ctx;
    }

    public Drawable getIconDrawableForTaskType(String taskDescription){
        // Looks up the id through the if-chain below, then loads the drawable from the context's
        // resources.
        return ctx.getResources().getDrawable(getIconResourceForTaskType(taskDescription));
    }

    public int getIconResourceForTaskType(String taskDescription){
        int resourceImageId;

        // Matching is exact and case-sensitive, so "Pick up Parcel" matches but "Pick Up Parcel"
        // falls through to the custom icon. A null description throws on this first equals call.
        if(taskDescription.equals("Meet Person")){
            resourceImageId = R.drawable.meet_someone_img;
        }
        else if(taskDescription.equals("Groceries")){
            resourceImageId = R.drawable.groceries_img;
        }
        else if(taskDescription.equals("Pick Up Person")){
            resourceImageId = R.drawable.pick_up_person_img;
        }
        else if(taskDescription.equals("Pick Up Food")){
            resourceImageId = R.drawable.food_img;
        }
        else if(taskDescription.equals("ATM")){
            resourceImageId = R.drawable.atm_img;
        }
        else if(taskDescription.equals("Give Document")){
            resourceImageId = R.drawable.document_img;
        }
        else if(taskDescription.equals("Medicine")){
            resourceImageId = R.drawable.medicines_img;
        }
        else if(taskDescription.equals("Refuel")){
            resourceImageId = R.drawable.refuel_img;
        }
        else if(taskDescription.equals("Laundry")){
            resourceImageId = R.drawable.laundry_img;
        }
        else if(taskDescription.equals("Pick up Parcel")){
            resourceImageId = R.drawable.parcel_img;
        }
        else if(taskDescription.equals("Pick Cake")){
            resourceImageId = R.drawable.cake_img;
        }
        else if(taskDescription.equals("Buy Present")){
            resourceImageId = R.drawable.gift_img;
        }
        else if(taskDescription.equals("Shopping")){
            resourceImageId = R.drawable.shopping_img;
        }
        else if(taskDescription.equals("Booze")){
            resourceImageId = R.drawable.pick_up_drinks_img;
        }
        else if(taskDescription.equals("Other")){
            // "Other" gets the same custom icon as any description that is not listed.
            resourceImageId = R.drawable.custom_img;
        }
        else
            resourceImageId = R.drawable.custom_img;
        return resourceImageId;
    }
}
