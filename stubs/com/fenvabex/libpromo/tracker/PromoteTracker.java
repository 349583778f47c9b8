// Stand-in for the cross-promotion ads library (an ad service outside this project): its event
// tracker. An event is built (which entry, shown or clicked, the entry's name) and start() records
// it in EVENTS and the log, as "<entry> <action> <name>".
package com.fenvabex.libpromo.tracker;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class PromoteTracker {
    public static final List<String> EVENTS = new ArrayList<>();

    public static Event trackMoreGameEntry() {
        return new Event("moregame_entry");
    }

    public static class Event {
        private final String entryType;
        private String action = "";
        private String entry = "";

        Event(String entryType) {
            this.entryType = entryType;
        }

        public Event show() {
            action = "show";
            return this;
        }

        public Event click() {
            action = "click";
            return this;
        }

        public Event entry(String name) {
            entry = name;
            return this;
        }

        public void start() {
            String event = entryType + " " + action + " " + entry;
            EVENTS.add(event);
            Log.d("PromoteTracker", event);
        }
    }
}
