/*
 * Shared table of string and number constants: database file and column names, intent actions and
 * extra keys, preference keys, task type and priority labels, timing values and snooze choices.
 * Other code and stored data match on the values, not the constant names. Changing a string
 * therefore changes a stored column, preference key or intent action that existing data or other
 * components may still use.
 */
package com.zaldato.anthony;

public class LocationBasedReminderConstants {


    //DATABASE & CONTENT PROVIDER
    public static final String DB_NAME = "tasks_db.sqlite";
    public static final int APP_VERSION = 1;

    // ~~columns for taskDb table
    public static final String TASKS_TABLE = "tasks";
    /**
     * Column names of the tasks table; renaming one changes the column that stored rows and
     * queries refer to.
     */
    public static final String TASK_NAME = "taskname";
    public static final String TASK_ALERTED_1KM = "alerted1km";
    public static final String TASK_ALERTED_100M = "alerted100m";
    public static final String TASK_LONGITUDE = "longitude";
    public static final String TASK_LATITUDE = "latitude";
    public static final String TASK_RADIUS = "taskRadius";
    public static final String TASK_ADDRESS = "address";
    public static final String TASK_NOTES = "notes";
    public static final String TASK_TYPE = "taskType";
    public static final String TASK_PRIORITY = "taskPriority";
    public static final String TASK_SNOOZED_TIME = "snoozedtime";
    public static final String TASK_START_DATE = "startdate";
    public static final String TASK_START_TIME = "starttime";
    public static final String TASK_END_DATE = "enddate";
    public static final String TASK_END_TIME = "endtime";
    public static final String TASK_COMPLETE = "complete";

    // identifier for access task data
    public static final String TASK_ID = "id";


    //Address_Results for City Request
    public static final String ADDRESS_PROVIDER = "addressProvider";
    public static final String ADDRESS_RESULT = "address";
    public static final String ADDRESS_STRING_RESULT = "addressString";

    //Location Constants
    public static final int UNKNOWN_DISTANCE = 9999999;
    public static final int TEN_METERS = 10;
    /**
     * Intent action strings for the two proximity alert levels; AlertBroadCastReceiver compares
     * the incoming action with the second-level one by equals and ignores anything else.
     */
    public static final String PROX_ALERT_INTENT_FIRST_LEVEL = "com.zaldato.anthony.locationbasedreminder.ProximityAlert1km";
    public static final String PROX_ALERT_INTENT_SECOND_LEVEL = "com.zaldato.anthony.locationbasedreminder.ProximityAlert100m";

    //Time Constants
    public static final int TEN_SECONDS = 10000;
    /**
     * Time values are milliseconds, as TEN_SECONDS = 10000 shows; TWO_MINUTES works out to 2 *
     * 60000 = 120000.
     */
    public static final int TWO_MINUTES = 2 * 60000;
    public static final int FIVE_SECONDS = 5000;
    public static final int THIRTY_SECONDS = 30000;
    public static final int SIXTY_SECONDS = 60000;

    //Intent Bundle data tags
    public static final String EXTRA_BUNDLE = "extraBundle";
    /**
     * Extra keys; AlertBroadCastReceiver reads the Task parcel under
     * TASK_WITHIN_SECOND_LEVEL_RADIUS and passes it on under the same key, so sender and reader
     * must both use this one constant.
     */
    public static final String TASK_WITHIN_FIRST_LEVEL_RADIUS = "taskWithinFirstLevel";
    public static final String TASK_WITHIN_SECOND_LEVEL_RADIUS = "taskWithinSecondLevel";
    public static final String PICK_ADDRESS_ACTIVITY = "pickAddressActivity";
    public static final String MAP_ACTIVITY = "mapActivity";
    public static final String IS_TASK_DELETED = "istaskDeleted";
    public static final String TASK_RADIUS_STRING = "taskRadiusString";
    public static final String TASK_DISTANCE = "taskDistance";

    //Service Request Constants
    public static final int REQUEST_CHOOSE_ADDRESS = 0;
    public static final int EDIT_TASK_REQUEST_CODE = 0;
    /**
     * Task type labels are plain display-ready strings, each distinct within the group, as are the
     * three priority labels below.
     */
    public static final String TYPE_OTHER = "Other";
    public static final String TYPE_BANK = "Bank";
    public static final String TYPE_BUY_TICKETS = "Tickets";
    public static final String TYPE_PICK_UP_PERSON = "Pick Up Person";
    public static final String TYPE_PICK_UP_PARCEL = "Pick up Parcel";
    public static final String TYPE_PICK_UP_FOOD = "Pick Up Food";
    public static final String TYPE_VISIT_SALON = "Salon";
    public static final String TYPE_PICK_UP_CAKE = "Pick Cake";
    public static final String TYPE_PICK_UP_BOOZE = "Booze";
    public static final String TYPE_GROCERIES = "Groceries";
    public static final String TYPE_PICK_UP_MEDIA = "Pick up Media";
    public static final String TYPE_MEET = "Meet Person";
    public static final String TYPE_BILL = "Give Document";
    public static final String TYPE_PICK_UP_MEDICINE = "Medicine";
    public static final String TYPE_ATM = "ATM";
    public static final String TYPE_BUY_PRESENT = "Buy Present";
    public static final String TYPE_LAUNDRY = "Laundry";
    public static final String TYPE_SHOPPING = "Shopping";
    public static final String TYPE_REFUEL = "Refuel";
    public static final String TYPE_WORKSHOP = "Workshop";

    public static final String PRIORITY_HIGH = "High";
    public static final String PRIORITY_MED = "Med";
    public static final String PRIORITY_LOW = "Low";




    /*                                                   Settings fields                                                                  */
    public static final String ALERT_ON_OFF = "alert_sound_on_off";
    /**
     * Keys under which the sound, click, vibration and alert tone settings are stored; changing
     * one loses the value saved under the old key.
     */
    public static final String CLICK_SOUND_ON_OFF = "click_sound_on_off";
    public static final String VIBRATE_ON_OFF = "vibrate_on_off";
    public static final String ALERT_TONE_PATH = "AlertTonePath";
    public static final String NO_CUSTOM_ALERT_TONE = "NoAlertTone";

    /**
     * Name of the shared preferences file; MAP_NORMAL and MAP_SATELLITE are the two map type
     * values named here.
     */
    public static final String LOCALERT_SHARED_PREFERENCES = "LocalertSharedPref";
    public static final String MAP_TYPE = "map_type";
    public static final String MAP_NORMAL = "map_normal";
    public static final String MAP_SATELLITE = "map_satellite";
    public static final String LOCATION_SETTINGS = "location_settings";


    //Optional string values to pass to DialogFragments to notify them which dialog has been selected
    public static final String NETWORK_ERROR_DIALOG = "NetworkErrorDialog";
    public static final String LOCATION_ACCESS_ERROR_DIALOG = "locationAccessErrorDialog";
    public static final String LOCATION_NOT_FOUND_DIALOG = "locationNotFoundDialog";
    public static final String CANNOT_CONNECT_TO_GOOGLE_SERVER = "cannotConnectToGoogleServer";


    // ~~Alert time values --picker id's
    public static final int ALERT_START_DATE_PICKER = 1;
    public static final int ALERT_END_DATE_PICKER = 2;
    public static final int ALERT_START_TIME_PICKER = 3;
    public static final int ALERT_END_TIME_PICKER = 4;

    // ~~Snooze time values
    public static final CharSequence[] snoozeTimesNames = {
            "15 Minutes", "30 Minutes", "1 Hour", "2 Hours", "3 Hours",
            "4 Hours", "5 Hours", "6 Hours", "7 Hours", "8 Hours", "9 Hours", "10 Hours"
    };

    /**
     * Minutes for each snooze choice, parallel to snoozeTimesNames: index 2 pairs "1 Hour" with
     * 60, index 11 pairs "10 Hours" with 600. Both arrays hold 12 entries and must keep the same
     * length and order.
     */
    public static final int[] snoozeTimesValues = {
            15, 30, 60, 120, 180, 240, 300, 360, 420, 480, 540, 600
    };
    public static final int MODE_CREATE = 0;
    public static final int MODE_OPEN = 1;

    public static final String FIRST_ALERT_RADIUS = "first_alert_radius";

    public static final String SECOND_ALERT_RADIUS = "second_alert_radius";

    // ~~Alert settings

    public static final String ALERT_TYPE = "alert_type";
    public static final String ALERT_NOTIFY = "alert_notify";
    public static final String ALERT_SCREEN = "alert_screen";

    //Intent data tags

    public static final String IS_NOTIFY_MODE = "is_notify_mode";
}
