/*
 * Carries a JSON payload and an action code, create or delete, from a poster to event subscribers.
 */
package it.zalleren.costichilometrici.events;

public class FavouriteEvent {
    public static final int EVENT_CREATE = 100;
    public static final int EVENT_DELETE = 101;

    public String data;
    public int type;

    public FavouriteEvent(String data, int type) {
        this.data = data;
        this.type = type;
    }
}
