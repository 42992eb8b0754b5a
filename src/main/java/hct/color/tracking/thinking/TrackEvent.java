/*
 * Holds one recordEvent call (its name, value and kind) while it waits in ThinkingTracker's queue
 * for initSdk.
 */
package hct.color.tracking.thinking;

public class TrackEvent
{
    public enum EventType
    {
        Event,
        PropertyAdd,
        PropertySet,
        PropertySerOnce

    }

    public String name;
    public String value;
    public EventType type;

    public TrackEvent(String name, String value, EventType type)
    {
        this.name = name;
        this.value = value;
        this.type = type;

    }
}
