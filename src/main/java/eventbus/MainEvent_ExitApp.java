package eventbus;

/**
 * Asks every screen to close and the app to exit (posted when the server reports that the member
 * signed in elsewhere).
 */
public class MainEvent_ExitApp extends Event {

    private String msg;
    private int code;

    public MainEvent_ExitApp(String msg, int code) {
        this.msg = msg;
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public int getCode() {
        return code;
    }
}
