package Bean;

import java.io.Serializable;

/**
 * Today's play time of a member, in minutes: played and still allowed.
 */
public class PlayLogVo_Entity implements Serializable {

    private int play_minuteEx;
    private int surplus_minuteEx;

    public int getPlay_minuteEx() {
        return play_minuteEx;
    }

    public void setPlay_minuteEx(int play_minuteEx) {
        this.play_minuteEx = play_minuteEx;
    }

    public int getSurplus_minuteEx() {
        return surplus_minuteEx;
    }

    public void setSurplus_minuteEx(int surplus_minuteEx) {
        this.surplus_minuteEx = surplus_minuteEx;
    }
}
