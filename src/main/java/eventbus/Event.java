package eventbus;

/**
 * Base of the app's EventBus events. Subscribers take an Event and tell the kinds apart with
 * instanceof (EventBus delivers a subclass to subscribers of its base class).
 */
public class Event {
}
