/*
 * Carries one reminder's data and flattens it into a Parcel and back. The data covers name,
 * address and coordinates, notes, the date and time window, the snooze moment, completion, the two
 * alert flags, type, radius, priority and the last known distance. A Parcel holds no field names,
 * so writeToParcel and the private Parcel constructor must visit the fields in exactly the same
 * order with matching types. CREATOR is the entry point Android uses to rebuild a Task on the
 * receiving side. Dates travel as millisecond longs through writeDate and readDate, and booleans
 * travel as 1 or 0 ints.
 */
package com.zaldato.anthony.tasks;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * One reminder: what to do, where, when it may alert and how far away it is. Parcelable, since it
 * rides in intents and broadcasts.
 */
public class Task implements Parcelable {
	private String id;
	private String name;
	private String address;
	private double latitude;
	private double longitude;
	private String notes;
	private Date startDate;
	private Date endDate;
	private Date startTime;
	private Date endTime;
	private Date snoozeDateTime;
	private boolean complete;
	private boolean userAlertedAtFirstLevel;
	private boolean userAlertedAtSecondLevel;
	private String taskType;
	private int radius;
	private String priority;
	/**
	 * Filled in from outside, for example by GetDrivingDistanceAsyncTask when a driving distance
	 * comes back; a Task built from a name alone holds 0 here.
	 */
	private int distanceToTaskInMeters;

	/**
	 * Only the name is set here. Every other reference field starts null, numbers start at 0 and
	 * flags start false until the setters fill them in.
	 */
	public Task(String name) {
		this.name = name;
	}

	/**
	 * Reads back in the exact order writeToParcel wrote. A new field must be added at the same
	 * position in both methods, or every later value is read from the wrong bytes.
	 */
	private Task(Parcel in) {
		id = in.readString();
		name = in.readString();
		address = in.readString();
		latitude = in.readDouble();
		longitude = in.readDouble();
		notes = in.readString();
		// Each of the five dates is one long, so each readDate call consumes exactly one readLong.
		startDate = readDate(in);
		endDate = readDate(in);
		startTime = readDate(in);
		endTime = readDate(in);
		snoozeDateTime = readDate(in);
		// Any non-zero int reads as true, which matches the 1 or 0 that writeToParcel writes.
		complete = in.readInt() != 0;
		userAlertedAtFirstLevel = in.readInt() != 0;
		userAlertedAtSecondLevel = in.readInt() != 0;
		taskType = in.readString();
		radius = in.readInt();
		priority = in.readString();
		distanceToTaskInMeters = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(id);
		out.writeString(name);
		out.writeString(address);
		out.writeDouble(latitude);
		out.writeDouble(longitude);
		out.writeString(notes);
		writeDate(out, startDate);
		writeDate(out, endDate);
		writeDate(out, startTime);
		writeDate(out, endTime);
		writeDate(out, snoozeDateTime);
		out.writeInt(complete ? 1 : 0);
		out.writeInt(userAlertedAtFirstLevel ? 1 : 0);
		out.writeInt(userAlertedAtSecondLevel ? 1 : 0);
		out.writeString(taskType);
		out.writeInt(radius);
		out.writeString(priority);
		out.writeInt(distanceToTaskInMeters);
	}

	// A null date is written as -1, which no date the app stores can hold.
	private static void writeDate(Parcel out, Date date) {
		// A set date is written as its milliseconds since the epoch; for example, a date at 1000
		// ms writes 1000, and readDate rebuilds new Date(1000).
		out.writeLong(date == null ? -1 : date.getTime());
	}

	private static Date readDate(Parcel in) {
		long time = in.readLong();
		// The -1 marker turns back into null, so a task whose snooze time was never set still
		// returns null from getSnoozeDateTime() after the trip.
		return time == -1 ? null : new Date(time);
	}

	@Override
	public int describeContents() {
		// 0 declares that the parcel carries no file descriptors.
		return 0;
	}

	/**
	 * The Parcelable contract looks up this public static field named CREATOR to rebuild tasks
	 * from a Parcel.
	 */
	public static final Parcelable.Creator<Task> CREATOR = new Parcelable.Creator<Task>() {
		@Override
		public Task createFromParcel(Parcel in) {
			return new Task(in);
		}

		@Override
		public Task[] newArray(int size) {
			return new Task[size];
		}
	};

	/**
	 * True only for a non-null, non-empty address; a text made only of spaces still counts as an
	 * address.
	 */
	public boolean hasAddress() {
		return address != null && address.length() > 0;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public Date getSnoozeDateTime() {
		return snoozeDateTime;
	}

	public void setSnoozeDateTime(Date snoozeDateTime) {
		this.snoozeDateTime = snoozeDateTime;
	}

	public boolean isComplete() {
		return complete;
	}

	public void setComplete(boolean complete) {
		this.complete = complete;
	}

	public boolean isUserAlertedAtFirstLevel() {
		return userAlertedAtFirstLevel;
	}

	public void setUserAlertedAtFirstLevel(boolean userAlertedAtFirstLevel) {
		this.userAlertedAtFirstLevel = userAlertedAtFirstLevel;
	}

	public boolean isUserAlertedAtSecondLevel() {
		return userAlertedAtSecondLevel;
	}

	public void setUserAlertedAtSecondLevel(boolean userAlertedAtSecondLevel) {
		this.userAlertedAtSecondLevel = userAlertedAtSecondLevel;
	}

	public String getTaskType() {
		return taskType;
	}

	public void setTaskType(String taskType) {
		this.taskType = taskType;
	}

	public int getRadius() {
		return radius;
	}

	public void setRadius(int radius) {
		this.radius = radius;
	}

	public String getPriority() {
		return priority;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}

	public int getDistanceToTaskInMeters() {
		return distanceToTaskInMeters;
	}

	public void setDistanceToTaskInMeters(int distanceToTaskInMeters) {
		this.distanceToTaskInMeters = distanceToTaskInMeters;
	}
}
