/*
 * Robolectric test of choosing an earlier address while adding a task. Three stored tasks, two of
 * them of type Groceries, feed the address list that AddLocationMapV2Activity opens through its
 * earlier-addresses button. PickAddressActivity is then built from the intent that button started.
 * Picking a row must start SelectRadiusActivity with the row's address, its coordinates, its
 * distance from the user and, unchanged, the task fields first handed to AddLocationMapV2Activity.
 */
package com.zaldato.anthony.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.*;

import com.zaldato.anthony.*;
import com.zaldato.anthony.services.TaskMonitorService;
import com.zaldato.anthony.tasks.Task;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class PickAddressActivityTest {

    @Test
    public void earlierAddressOfTheTypeGoesOnToTheRadiusStep() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AddTaskFlowTest.placeUser(app);
        TaskMonitorService service = AppHost.createBindableService();
        // Addresses end in a space and are compared verbatim, so the list must show them
        // untrimmed.
        service.addNewTask(task("Buy milk", "Groceries", "Market Hall 4 Berlin ", 52.50, 13.42));
        service.addNewTask(task("Buy bread", "Groceries", "Bakery Lane 2 Berlin ", 52.53, 13.405));
        // The Bank task has another type and must not appear among the Groceries addresses.
        service.addNewTask(task("Get cash", "Bank", "Bank Square 1 Berlin ", 52.51, 13.38));

        Intent start = new Intent(app, AddLocationMapV2Activity.class).putExtra("taskType", "Groceries")
                .putExtra("taskname", "Buy eggs").putExtra("notes", "free range").putExtra("taskPriority", "Low");
        AddLocationMapV2Activity addLocation = Robolectric.buildActivity(AddLocationMapV2Activity.class, start).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        addLocation.findViewById(R.id.earlier_addresses).performClick();
        Intent toPick = shadowOf(addLocation).getNextStartedActivity();
        assertEquals(PickAddressActivity.class.getName(), toPick.getComponent().getClassName());

        PickAddressActivity pick = Robolectric.buildActivity(PickAddressActivity.class, toPick).setup().get();
        ListView list = pick.getListView();
        AppHost.idleUntil(() -> list.getAdapter() != null);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.address_text)).getText().toString());
        }
        // Row order is not fixed, so a set compares the contents. The size check catches a
        // repeated row that the set would hide.
        assertEquals(new HashSet<>(Arrays.asList("Bakery Lane 2 Berlin ", "Market Hall 4 Berlin ")), new HashSet<>(rows));
        assertEquals(2, rows.size());

        // The clicked position is looked up by its text, so the test doesn't depend on row order.
        int bakery = rows.indexOf("Bakery Lane 2 Berlin ");
        list.performItemClick(list.getAdapter().getView(bakery, null, list), bakery, bakery);
        Intent toRadius = shadowOf(pick).getNextStartedActivity();
        assertEquals(SelectRadiusActivity.class.getName(), toRadius.getComponent().getClassName());
        assertEquals(Arrays.asList("Bakery Lane 2 Berlin ", "Groceries", "Buy eggs", "free range", "Low"),
                Arrays.asList(toRadius.getStringExtra("addressString"), toRadius.getStringExtra("taskType"), toRadius.getStringExtra("taskname"),
                toRadius.getStringExtra("notes"), toRadius.getStringExtra("taskPriority")));
        assertEquals(52.53, toRadius.getDoubleExtra("latitude", 0), 1e-4);
        assertEquals(13.405, toRadius.getDoubleExtra("longitude", 0), 1e-4);
        // 0.01 degree of latitude is about 0.01 × 111,195 m ≈ 1112 m, and the check allows ±5 m.
        assertEquals(1112, toRadius.getIntExtra("taskDistance", -1), 5); // 0.01 degree north of the user
    }

    private static Task task(String name, String type, String address, double lat, double lng) {
        Task t = new Task(name);
        t.setTaskType(type);
        t.setAddress(address);
        t.setLatitude(lat);
        t.setLongitude(lng);
        return t;
    }
}
