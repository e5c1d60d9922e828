package eventbus;

/**
 * Posted when the network connection changes: value is true when connected.
 */
public class MainEvent_Network extends Event {

    private boolean value;

    public MainEvent_Network(boolean value) {
        this.value = value;
    }

    public boolean getValue() {
        return value;
    }
}
