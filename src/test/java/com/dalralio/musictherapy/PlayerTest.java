package com.dalralio.musictherapy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dalralio.musictherapy.activity.MainActivity;
import com.dalralio.musictherapy.service.MusicService;

import Bean.MusicVo_Entity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xutils.x;

import stubserver.Member;

/** Issue 4: therapy music playback (home tab controls, player, MusicService, sleep timer). */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest extends AppTestSupport {

    private static int nextMobile = 0;

    @Test
    public void explore() throws Exception {
        Member m = newMember(true);
        addDownloaded("2001", "宁静湖畔", "tone_440.mp3", 1);
        addDownloaded("2002", "晨光", "tone_523.mp3", 2);
        MainActivity main = signIn(m.mobile, m.password);
        waitFor("the playlist", () -> service() != null && service().Getlistsize() == 2);
        click(main.findViewById(R.id.textview_yinyuezhiliao));
        Activity player = openStarted(main);
        for (int i = 0; i < 20; i++) {
            System.out.println("EXPLORE " + i + " " + service().Getthisplay_songname() + " state=" + service().getPlayState()
                    + " pct=" + service().getPercentCurrentPlay() + " " + texts(player.getWindow().getDecorView())
                    + " sec=" + server.playSecondsToday(m.mobile));
            passTime(200);
            Thread.sleep(200);
        }
    }

    // ------------------------------------------------------------------ helpers

    private static MusicService service() {
        return MyApplication.getInstance().getplayService();
    }

    /** A new member in the stand-in server (paid only when asked: test code alone does that). */
    private static Member newMember(boolean paid) throws Exception {
        Method add = server.getClass().getDeclaredMethod("newMember", String.class, String.class, String.class);
        add.setAccessible(true);
        Member m;
        synchronized (server) {
            m = (Member) add.invoke(server, "1550000" + String.format("%04d", ++nextMobile), "pw1234", "听友");
        }
        if (paid) {
            m.vip_status = 1;
            m.vip_time = System.currentTimeMillis() + 30L * 86400000L;
        }
        return m;
    }

    /**
     * A song of the music library as its download leaves it: the MP3 from the stand-in server at
     * the song's path and its row in the app's xUtils table (MainActivity loads the playlist
     * from there).
     */
    private static void addDownloaded(String musicId, String name, String file, long insertDate) throws Exception {
        app();
        MusicVo_Entity song = new MusicVo_Entity();
        song.setMusicId(musicId);
        song.setName(name);
        song.setUrl(server.baseUrl() + "/music/" + file);
        File to = new File(song.getPath());
        to.getParentFile().mkdirs();
        try (InputStream in = new URL(song.getUrl()).openStream(); OutputStream out = new FileOutputStream(to)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
        song.setInsertDate(insertDate);
        x.getDb(MyApplication.getInstance().getDaoConfig()).saveOrUpdate(song);
    }
}
