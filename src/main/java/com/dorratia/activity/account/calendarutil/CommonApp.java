package com.dorratia.activity.account.calendarutil;

/** Shared state of the calendar pickers; CalendarDialog holds one and keeps nothing in it. */
public class CommonApp {
}
