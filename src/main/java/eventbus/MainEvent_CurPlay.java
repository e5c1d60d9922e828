package eventbus;

import Bean.MusicVo_Entity;
import Bean.PlayLogVo_Entity_Result;

/**
 * Posted by MusicService when the current song or its play state changes.
 * playState: "" = a new song started, "playStart" = playing again, "playPause" = paused.
 * playLogVo_entity_result is the latest playLog/update reply (today's minutes), may be null.
 */
public class MainEvent_CurPlay extends Event {

    private MusicVo_Entity musicVo_entity;
    private String playState;
    private PlayLogVo_Entity_Result playLogVo_entity_result;

    public MainEvent_CurPlay(MusicVo_Entity musicVo_entity, String playState, PlayLogVo_Entity_Result playLogVo_entity_result) {
        this.musicVo_entity = musicVo_entity;
        this.playState = playState;
        this.playLogVo_entity_result = playLogVo_entity_result;
    }

    public MusicVo_Entity getMusicVo_entity() {
        return musicVo_entity;
    }

    public String getPlayState() {
        return playState;
    }

    public PlayLogVo_Entity_Result getPlayLogVo_entity_result() {
        return playLogVo_entity_result;
    }
}
